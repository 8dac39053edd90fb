package snr.keikopos.feature.transaksi.expedisi

/**
 * Satu pembayaran ekspedisi (KREDIT) pada riwayat ekspedisi.
 */
data class KreditExpedisi(
    val kunci: String,
    val tanggal: String,
    val metodeBayar: String,
    val noRef: String?,
    val noTrx: String?,
    val nominal: Double
)
