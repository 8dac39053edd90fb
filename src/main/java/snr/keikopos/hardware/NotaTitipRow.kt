package snr.keikopos.hardware

/**
 * Row item nota konsinyasi — memakai harga serah (bukan harga jual).
 *
 * @property kode  Kode barang konsinyasi
 * @property hargaSerah  Harga yang disetor ke supplier (bukan harga jual)
 */
data class NotaTitipRow(
    val label: String,          // nama barang
    val kode: String,           // kode barang
    val satuan: String,
    val qty: Double,
    val hargaSerah: Double,     // harga ke konsinyator
    val kodeProduksi: String = "", // kode_produksi
) {
    /**
     * Consignment value uses the handover price, not the selling price: qty 3 at hargaSerah 2500
     * gives 7500. It is recomputed on every read.
     */
    val nilai: Double get() = qty * hargaSerah
}
