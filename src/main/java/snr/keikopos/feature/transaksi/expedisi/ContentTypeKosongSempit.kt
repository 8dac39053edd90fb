package snr.keikopos.feature.transaksi.expedisi

/**
 * Default key function that always returns null for any element.
 */
object ContentTypeKosongSempit : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
