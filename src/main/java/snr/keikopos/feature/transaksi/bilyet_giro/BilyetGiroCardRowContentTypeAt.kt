/*
 * Maps an index to the content type the function assigns that list item.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

class BilyetGiroCardRowContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
