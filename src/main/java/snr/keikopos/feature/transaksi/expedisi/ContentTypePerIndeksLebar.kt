package snr.keikopos.feature.transaksi.expedisi

// Resolves the content type of the item at the given index.
class ContentTypePerIndeksLebar(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * Throws for an out-of-range index. Null is a valid result, meaning no content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
