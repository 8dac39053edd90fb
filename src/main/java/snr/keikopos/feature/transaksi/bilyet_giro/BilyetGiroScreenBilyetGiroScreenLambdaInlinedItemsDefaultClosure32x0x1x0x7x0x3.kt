package snr.keikopos.feature.transaksi.bilyet_giro

class BilyetGiroScreenBilyetGiroScreenLambdaInlinedItemsDefaultClosure32x0x1x0x7x0x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Same index-to-content-type lookup over items; it throws if the index is out of range.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
