/*
 * A function that ignores its argument and always returns null.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

object BilyetGiroPairRowNullType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
