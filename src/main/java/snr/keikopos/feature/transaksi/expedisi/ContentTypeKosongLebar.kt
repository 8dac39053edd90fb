package snr.keikopos.feature.transaksi.expedisi

// Default content type for list items: none.
object ContentTypeKosongLebar : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? {
        // Null for every item, whatever it is, so all items share no declared content type.
        return null
    }
}
