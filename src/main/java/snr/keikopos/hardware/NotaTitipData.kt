/*
 * Bundles header fields, partner contacts and NotaTitipRow lines for one delivery record, and
 * derives its totals from those rows.
 */
package snr.keikopos.hardware

/**
 * Data bukti pengiriman barang titip.
 */
data class NotaTitipData(
    val noNota: String,
    val tglKirim: String,
    val noSpk: String,
    val kodeProduk: String,
    val namaProduk: String,
    val rekananNama: String,
    val rekananAlamat: String,
    val rekananTelepon: String,
    val rows: List<NotaTitipRow>,
    val catatan: String = "",
    val footer: String = "",
) {
    /**
     * Recomputed by summing every row on each read, so an empty rows list gives 0.0.
     */
    val totalQty: Double get() = rows.sumOf { it.qty }
    /**
     * Sums each row's nilai the same way.
     */
    val totalNilai: Double get() = rows.sumOf { it.nilai }
}
