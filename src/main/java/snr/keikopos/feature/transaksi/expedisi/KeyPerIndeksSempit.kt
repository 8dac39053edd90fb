/*
 * Lets a lazy list key each index by applying key to the item at that index.
 */
package snr.keikopos.feature.transaksi.expedisi

class KeyPerIndeksSempit(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
