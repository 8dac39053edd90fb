/*
 * Returns contentType of the list item at index; out-of-range indices throw.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

class BilyetGiroPairRowContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
