package snr.keikopos.hardware

/**
 * Only noTrx, tanggal and rows are required. Money fields default to 0.0, and tipePpn defaults to
 * EXCLUDED.
 */
data class NotaReturBeliData(
    val noTrx: String,
    val tanggal: String,
    val supplierKode: String? = null,
    val supplierNama: String? = null,
    val supplierAlamat: String? = null,
    val supplierTelepon: String? = null,
    val catatan: String? = null,
    val metodeBayar: String? = null,
    val bank: String? = null,
    val noFakturPotong: String? = null,
    val nominalPotong: Double = 0.0,
    val tipePpn: String = "EXCLUDED",
    val ppnRate: Double = 0.0,
    val ppnAmount: Double = 0.0,
    val dpp: Double = 0.0,
    val nilaiRetur: Double? = null,
    val ppnIkutDiretur: Boolean? = null,
    val rows: List<NotaReturBeliRow>,
    val dicetakOleh: String? = null,
    val judul: String = "NOTA RETUR BELI",
) {
    /**
     * Empty rows give 0.0 here, so totalBarang is 0 and total is at most ppnAmount.
     */
    val subtotal get() = rows.sumOf { it.subtotal }
    /**
     * Row discounts are summed separately. For example, subtotal 100000 minus discounts 5000 gives
     * totalBarang 95000.
     */
    val totalDisc get() = rows.sumOf { it.disc }
    /** Total barang (subtotal dikurangi diskon total). */
    val totalBarang get() = subtotal - totalDisc

    /** true = EXCLUDED (PPN ditambahkan). EXCLUDED selalu artinya PPN ditambahkan di total. */
    val ppnDitambahkan get() = tipePpn.equals("EXCLUDED", ignoreCase = true)
    /** Tampilkan baris PPN bila rate dan amount > 0. */
    val tampilkanPpn get() = ppnRate > 0.0 && ppnAmount > 0.0
    /** Tandai Non-PPN bila tidak ada rate maupun amount. */
    val nonPkp get() = ppnRate <= 0.0 && ppnAmount <= 0.0

    /** Nilai retur final; fallback ke totalBarang bila tidak tersimpan di header. */
    val nilaiReturTampil get() = nilaiRetur ?: totalBarang
    // PPN dinyatakan ikut diretur bila diterima dari header, atau (fallback) bila nilai retur > totalBarang.
    val ppnIkut get() = ppnIkutDiretur ?: (nilaiReturTampil - totalBarang > 0.01)

    // total = totalBarang + ppnAmount (EXCLUDED) atau totalBarang saja (INCLUDED).
    val total get() = totalBarang + (if (ppnDitambahkan) ppnAmount else 0.0)

    /** Metode bayar terformat, mis. "Potong Nota" atau "Non Cash (BRI)". */
    val metodeTampil get() = run {
        // An explicit metodeBayar wins over noFakturPotong. If both are blank, the result is "-".
        val dasar = when {
            !metodeBayar.isNullOrBlank() -> metodeBayar
            !noFakturPotong.isNullOrBlank() -> "Potong Nota"
            else -> "-"
        }
        // A blank bank counts as absent, which avoids empty parentheses.
        val bk = bank.takeUnless { it.isNullOrBlank() }
        // The bank is appended only when the method contains "Non" in any case. For example, "Non
        // Cash" with bank BRI gives "Non Cash (BRI)".
        if (bk != null && dasar.contains("Non", ignoreCase = true)) "$dasar ($bk)" else dasar
    }
}
