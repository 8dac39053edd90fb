package snr.keikopos.feature.transaksi.bilyet_giro

object BilyetGiroScreenBilyetGiroScreenLambdaInlinedItemsDefaultClosure32x0x1x0x7x0x1 : (Any?) -> Void? {
    /**
     * Always returns null, so every item gets the same null value here.
     */
    override fun invoke(it: Any?): Void? = null
}
