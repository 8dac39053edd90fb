package snr.keikopos.feature.transaksi.expedisi

// Default content type for list items: none.
object ContentTypeKosongRiwayat : (Any?)->Any? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(it: Any?): Any? {
        return null
    }
}
