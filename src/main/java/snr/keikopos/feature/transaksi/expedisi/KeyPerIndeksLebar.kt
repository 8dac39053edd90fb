package snr.keikopos.feature.transaksi.expedisi

// Resolves the key of the item at the given index.
class KeyPerIndeksLebar(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * An index outside items throws. Lazy lists require each key to be unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
