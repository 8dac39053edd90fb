package snr.keikopos.feature.transaksi.expedisi

/**
 * Jenis baris riwayat hutang ekspedisi.
 *  - [JenisRiwayatExpedisi.PEMBELIAN] — pembelian
 *  - [JenisRiwayatExpedisi.PEMBAYARAN] — pembayaran
 */
enum class JenisRiwayatExpedisi { PEMBELIAN, PEMBAYARAN }
