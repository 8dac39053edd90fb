/*
 * Returns the key computed for the list item at index.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

class BilyetGiroPairRowKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
