package snr.keikopos.feature.transaksi.expedisi

// Maps a list index to the content type of the item at that index.
class ContentTypePerIndeksRiwayat(val contentType:(Any?) -> Any?, val items:List<Any?>) : (Int)->Any? {
    /**
     * Throws IndexOutOfBoundsException when the index is outside items.
     */
    override fun invoke(it: Int): Any? {
        return contentType.invoke(items[it])
    }
}
