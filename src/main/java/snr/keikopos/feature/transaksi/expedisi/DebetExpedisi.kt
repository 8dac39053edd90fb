/*
 * Holds one debit entry's key, date, transaction number, supplier name and amount.
 */
package snr.keikopos.feature.transaksi.expedisi

data class DebetExpedisi(
    val kunci: String,
    val tanggal: String,
    val noTrx: String,
    val namaSupplier: String,
    val nominal: Double,
)
