package snr.keikopos.feature.transaksi.expedisi

// Maps a list index to the key of the item at that index.
class KeyPerIndeksRiwayat(val key:(Any?) -> Any?,val items:List<Any?>) : (Int)->Any? {
    /**
     * Throws IndexOutOfBoundsException when the index is outside items.
     */
    override fun invoke(it: Int): Any? {
        // A null element is handed to key as it is, and a null key is returned unchanged.
        return key.invoke(items[it])
    }
}
