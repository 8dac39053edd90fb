/*
 * Immutable item row holding code, quantity, unit, price, discount and subtotal; lokasi defaults
 * to null, bkp to true.
 */
package snr.keikopos.hardware

data class NotaReturBeliRow(
    val kode: String,
    val nama: String,
    val qty: Double,
    val satuan: String,
    val harga: Double,
    val disc: Double,
    val subtotal: Double,
    val lokasi: String? = null,
    val bkp: Boolean = true,
)
