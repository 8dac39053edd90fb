package snr.keikopos.hardware

/**
 * Data Surat Pesanan untuk dicetak.
 * Tidak ada pembayaran atau cara bayar.
 *
 * @property tglKirim  Tanggal rencana pengiriman
 * @property tipePpn   EXCLUDED = ditambahkan di atas subtotal, selain itu = sudah termasuk
 */
data class SuratPesananData(
    val noOrder: String,
    val tanggal: String,
    val tglKirim: String?,
    val customerKode: String?,
    val customerNama: String?,
    val salesman: String?,
    val lokasi: String?,
    val catatan: String?,
    val ppnRate: Double,
    val ppnAmount: Double,
    val tipePpn: String = "EXCLUDED",
    val rows: List<SuratPesananRow>,
    val totalBeratKg: Double = 0.0,
    val judul: String = "SURAT PESANAN",
    val customerAlamat: String? = null,   // alamat customer tambahan
    val customerTelepon: String? = null,  // telepon customer tambahan
    val dicetakOleh: String? = null,      // operator yang mencetak
) {
    /**
     * Summed fresh on each read; an empty rows list gives 0.0, so total is then only the PPN when
     * excluded.
     */
    val subtotal: Double get() = rows.sumOf { it.subtotal }
    val totalDisc: Double get() = rows.sumOf { it.disc }
    /** True kalau PPN tambah di atas subtotal (Excluded = ppnAmount belum di dalam subtotal) */
    val ppnDitambahkan: Boolean get() = tipePpn.equals("EXCLUDED", ignoreCase = true)
    /** True kalau ada PPN yang harus ditampilkan */
    val tampilkanPpn: Boolean get() = ppnDitambahkan && ppnAmount > 0
    /**
     * Discounts are subtracted from the summed row subtotals, and PPN is added only when tipePpn
     * is EXCLUDED (any case); otherwise ppnAmount is treated as already inside subtotal. Example:
     * 100000 - 5000 + 11000 = 106000.
     */
    val total: Double get() = subtotal - totalDisc + if (ppnDitambahkan) ppnAmount else 0.0
}
