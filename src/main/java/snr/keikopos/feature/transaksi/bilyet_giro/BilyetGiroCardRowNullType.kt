/*
 * Function that ignores its argument and always returns null.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

object BilyetGiroCardRowNullType : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? = null
}
