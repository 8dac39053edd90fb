package snr.keikopos.feature.transaksi.bilyet_giro

/**
 * Default key function that gives null for every item.
 */
object BilyetGiroScreenBilyetGiroScreenLambdaInlinedItemsDefaultClosure32x0x1x0x6x0x1 : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
