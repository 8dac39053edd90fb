package snr.keikopos.feature.transaksi.expedisi

/** Satu baris riwayat expedisi. */
data class BarisRiwayatExpedisi(
    val jenis: JenisRiwayatExpedisi,
    val tanggal: String,
    val noTrx: String,
    val lawan: String,
    val keterangan: String,
    val debet: Double,
    val kredit: Double,
    val saldo: Double,
    val kunci: String,
) {
    /** Hanya pembelian dengan nomor transaksi yang bisa dibuka notanya. */
    val bisaBukaNota: Boolean get() = jenis == JenisRiwayatExpedisi.PEMBELIAN && noTrx.isNotBlank()
}
