/*
 * Totals and final balance of an expedition ledger, from ringkasRiwayatExpedisi.
 */
package snr.keikopos.feature.transaksi.expedisi

data class RingkasanRiwayatExpedisi(
    val jumlahBaris: Int,
    val totalDebet: Double,
    val totalKredit: Double,
    val saldoAkhir: Double
)
