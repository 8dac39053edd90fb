package snr.keikopos.feature.transaksi.bilyet_giro

class BilyetGiroScreenBilyetGiroScreenLambdaInlinedItemsDefaultClosure32x0x1x0x6x0x2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Maps a list index to the key of the item at that position. An index outside the list throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
