/*
 * Immutable row of item, quantity and pricing values, with optional weight and location.
 */
package snr.keikopos.hardware

/**
 * The subtotal is stored as given and never computed from qty, harga or disc.
 */
data class SuratPesananRow(
    val kode: String,
    val nama: String,
    val qty: Double,
    val satuan: String,
    val harga: Double,
    val disc: Double,
    val subtotal: Double,
    val berat: Double = 0.0,
    val lokasi: String? = null,
    val bkp: Boolean = true
)
