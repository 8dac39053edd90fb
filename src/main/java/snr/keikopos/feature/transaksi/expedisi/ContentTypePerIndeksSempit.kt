package snr.keikopos.feature.transaksi.expedisi

class ContentTypePerIndeksSempit(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) :
    (Int) -> Any? {
    /**
     * Adapts a per-element content-type function to a per-index lookup.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
