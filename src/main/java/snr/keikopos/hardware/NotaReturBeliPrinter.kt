/*
 * Builds the printable text for a purchase return slip and sends it to a printer. The layout
 * follows the receipt format setting: MEDIUM gives a wide two-column invoice, WARTEL gives a
 * narrow fixed-column table, and anything else falls back to POS. buildText first writes the
 * shared start sequences, then the chosen layout, the promo text, the feed lines and an optional
 * cut. print resolves the printer from the same format setting and only calls PrinterManager when
 * that name is usable. Each helper reads AppSettingService on every call, so a change in settings
 * applies to the next slip.
 */
package snr.keikopos.hardware

import snr.keikopos.data.AppSettingService
import snr.keikopos.feature.laporan.generator.formatReportNumber

/**
 * NOTA RETUR BELI
 * Format nota mengikuti AppSettingService.receiptFormat: Medium/POS/Wartel.
 */
class NotaReturBeliPrinter(
    private val printerManager: PrinterManager = getPrinterManager(),
    private val appSettingService: AppSettingService = AppSettingService()
) {
    /**
     * The setting is trimmed and upper-cased before matching, so " medium " selects MEDIUM; any
     * unknown or blank value gives POS.
     */
    private fun formatNota(): FormatNota =
        when (appSettingService.receiptFormat.trim().uppercase()) {
            "MEDIUM" -> FormatNota.MEDIUM
            "WARTEL" -> FormatNota.WARTEL
            else -> FormatNota.POS
        }

    /**
     * MEDIUM slips go to the faktur printer setting, while POS and WARTEL share the receipt
     * printer name.
     */
    val targetPrinter: String
        get() = when (formatNota()) {
            FormatNota.MEDIUM -> appSettingService.effectiveFakturPrinterName
            FormatNota.POS, FormatNota.WARTEL -> appSettingService.printerName
        }

    /**
     * Applies the same blank or "none" test that print uses, so a caller can check this before
     * printing.
     */
    val isTargetPrinterAktif: Boolean
        get() {
            val name = targetPrinter
            return name.isNotBlank() && !name.equals("none", ignoreCase = true)
        }

    /**
     * Returns false without building any text when no printer is set; true only means the text was
     * handed to PrinterManager.
     */
    fun print(data: NotaReturBeliData): Boolean {
        val target = targetPrinter
        if (target.isBlank() || target.equals("none", ignoreCase = true)) return false
        printerManager.printReceipt(target, buildText(data))
        return true
    }

    fun buildText(data: NotaReturBeliData): String {
        return buildString {
            append("\u001b@")
            append("\u001bG\u0001")
            when (formatNota()) {
                FormatNota.MEDIUM -> {
                    // The column count is clamped to 32..160, so a stored 200 prints 160 columns.
                    val cpl = appSettingService.mediumCpl.coerceIn(32, 160)
                    appendKopDuaKolom(this, data, cpl)
                    append("-".repeat(cpl)).append("\n")
                    append(barisMeta(data, cpl)).append("\n")
                    append("-".repeat(cpl)).append("\n")
                    append("\u001ba0")
                    append("\u001b!\u0001")
                    appendItemMedium(this, data, cpl)
                    appendTandaTangan(this, cpl)
                }
                // WARTEL writes its own alignment and bold sequences inside appendWartel, so none
                // are added here.
                FormatNota.WARTEL -> appendWartel(this, data)
                FormatNota.POS -> {
                    append("\u001ba0")
                    appendPos(this, data, kolomStruk(appSettingService.printerWidth))
                }
            }
            // The promo width is worked out by format again so it matches the body width of the
            // same slip.
            appendPromo(this, kolomUntukPromo())
            // The trailing line feeds (clamped to 0..10 lines) come before the cut command, so the
            // last lines pass the cutter.
            val lf = when (formatNota()) {
                FormatNota.MEDIUM -> appSettingService.mediumLf
                FormatNota.WARTEL -> appSettingService.wartelLf
                FormatNota.POS -> appSettingService.posLf
            }.coerceIn(0, 10)
            repeat(lf) { append("\n") }
            if (appSettingService.isPrinterSupportAutocut) append("\u001bi")
        }
    }

    /**
     * Uses the same clamps as buildText and appendWartel, so the centred promo lines up with the
     * rest of the slip.
     */
    private fun kolomUntukPromo(): Int = when (formatNota()) {
        FormatNota.MEDIUM -> appSettingService.mediumCpl.coerceIn(32, 160)
        FormatNota.WARTEL -> appSettingService.wartelCpl.coerceIn(24, 120)
        FormatNota.POS -> kolomStruk(appSettingService.printerWidth)
    }

    /**
     * With cpl 80 the right column gets 41 characters and the left column 39; the right column
     * takes the extra character when cpl is odd.
     */
    private fun appendKopDuaKolom(sb: StringBuilder, data: NotaReturBeliData, cpl: Int) {
        val kolomKanan = (cpl / 2) + 1
        val kolomKiri = (cpl - kolomKanan).coerceAtLeast(1)
        // Blank store fields are left out, so the store and supplier lists can differ in length.
        val kiri = buildList {
            appSettingService.storeName.takeIf { it.isNotBlank() }?.let { add(it) }
            appSettingService.storeAddress.takeIf { it.isNotBlank() }?.let { add(it) }
            appSettingService.storePhone.takeIf { it.isNotBlank() }?.let { add(it) }
            appSettingService.storeNpwp.takeIf { it.isNotBlank() }?.let { add("NPWP : $it") }
        }
        val kanan = buildList {
            add("${data.judul} : ${data.noTrx}")
            // Falls back from the supplier name to the supplier code, then to "-".
            add("KPD. YTH : ${data.supplierNama?.takeIf { it.isNotBlank() } ?: data.supplierKode ?: "-"}")
            data.supplierAlamat?.takeIf { it.isNotBlank() }?.let { add(it) }
            data.supplierTelepon?.takeIf { it.isNotBlank() }?.let { add("Telp : $it") }
        }
        // Rows continue until the longer list ends; the shorter side is filled with blanks so the
        // right column stays aligned.
        val baris = maxOf(kiri.size, kanan.size)
        for (i in 0 until baris) {
            val left = kiri.getOrElse(i) { "" }.take(kolomKiri).padEnd(kolomKiri)
            val right = kanan.getOrElse(i) { "" }.take(kolomKanan)
            sb.append(left).append(right).append("\n")
        }
    }

    /**
     * The whole meta line is cut at cpl, so later parts such as PPN can be lost on narrow
     * settings.
     */
    private fun barisMeta(data: NotaReturBeliData, cpl: Int): String =
        buildString {
            append("TGL RETUR : ").append(tanggalPendek(data.tanggal))
            append("  Metode : ").append(data.metodeTampil)
            append("  Dicetak Oleh : ").append(data.dicetakOleh?.takeIf { it.isNotBlank() } ?: "-")
            if (data.tampilkanPpn) append("  PPN : ").append(data.ppnRate.toInt()).append("%")
        }.take(cpl)

    private fun appendItemMedium(sb: StringBuilder, data: NotaReturBeliData, cpl: Int) {
        // With cpl 80 the widths are 3, 26, 7, 12, 13, 14, which add up to 75, plus 5 separator
        // spaces, giving exactly 80. NAMA never drops below 10, and any overflow is cut by kolom.
        val widths = listOf(3, (cpl - 54).coerceAtLeast(10), 7, 12, 13, 14)
        sb.append(kolom(listOf("NO.", "NAMA", "QTY", "KET/LOKASI", "HARGA", "TOTAL"), widths, cpl)).append("\n")
        sb.append("=".repeat(cpl)).append("\n")
        // Rows that are not bkp get a "**" prefix on the name in every layout.
        val lines = data.rows.mapIndexed { idx, row ->
            kolom(listOf(
                (idx + 1).toString(),
                (if (row.bkp) "" else "**") + row.nama,
                qty(row.qty),
                row.lokasi ?: "",
                uang(row.harga),
                uang(row.subtotal)
            ), widths, cpl)
        }
        val targetMin = appSettingService.mediumIpp.coerceAtLeast(0)
        // When mediumIpp is above the row count, blank lines are added so the body keeps a minimum
        // height; extra rows are never dropped.
        val output = if (targetMin > lines.size) lines + List(targetMin - lines.size) { "" } else lines
        output.forEach { sb.append(it.trimEnd()).append("\n") }
        sb.append("=".repeat(cpl)).append("\n")
        appendBlokUang(sb, data, cpl)
        data.catatan?.takeIf { it.isNotBlank() }?.let { sb.append("Catatan : ").append(it.take(maxOf(1, cpl - 10))).append("\n") }
    }

    private fun appendBlokUang(sb: StringBuilder, data: NotaReturBeliData, cpl: Int) {
        // The item count sits on the left and the label with its amount is pushed to the right
        // edge.
        sb.append(rataKanan(cpl, "${data.rows.size} Items", "NILAI RETUR", uang(data.nilaiReturTampil))).append("\n")
        if (data.tampilkanPpn) {
            sb.append(rataKanan(cpl, "", "PPN ${data.ppnRate.toInt()}%", uang(data.ppnAmount))).append("\n")
            sb.append((if (data.ppnIkut) "PPN ikut diretur (harga + PPN)" else "PPN tidak ikut diretur").take(cpl)).append("\n")
        }
        if (data.totalDisc > 0.0) sb.append(rataKanan(cpl, "", "POTONGAN BARIS", uang(data.totalDisc))).append("\n")
        // The POTONG NOTA line shows when there is an amount, or when there is only an invoice
        // number, in which case the amount is zero.
        if (data.nominalPotong > 0.0 || !data.noFakturPotong.isNullOrBlank()) {
            val label = data.noFakturPotong?.takeIf { it.isNotBlank() }?.let { "POTONG NOTA $it" } ?: "POTONG NOTA"
            sb.append(rataKanan(cpl, "", label, uang(data.nominalPotong))).append("\n")
        }
    }

    private fun appendTandaTangan(sb: StringBuilder, cpl: Int) {
        sb.append("\n").append("\n")
        // With cpl 80 each signature column is 26 wide; the third label is not padded.
        val c = (cpl / 3).coerceAtLeast(1)
        sb.append("Diterima Supplier".padEnd(c)).append("Pengirim".padEnd(c)).append("Hormat Kami").append("\n")
        sb.append("\n").append("\n")
        sb.append("(_____________)".padEnd(c)).append("(_____________)".padEnd(c)).append("(_____________)").append("\n")
    }

    private fun appendWartel(sb: StringBuilder, data: NotaReturBeliData) {
        val cpl = appSettingService.wartelCpl.coerceIn(24, 120)
        val maxNama = appSettingService.wartelLenNama.coerceAtLeast(1)
        val ipp = appSettingService.wartelIpp.coerceAtLeast(0)
        val wQty = 5
        val wUnit = 4
        val wHarga = 9
        val wTotal = 11
        // The fixed columns take 30 characters: 5 qty, 1 space, 4 unit, 9 price, 11 total.
        val wTetap = wQty + 1 + wUnit + wHarga + wTotal
        // With cpl 40 and wartelLenNama 20 the name gets 10; with wartelLenNama 8 it gets 8 and
        // the indent becomes 2, so the table is pushed right.
        val wNama = (cpl - wTetap).coerceIn(1, maxNama)
        val indent = " ".repeat(maxOf(0, cpl - (wNama + wTetap)))
        // Name and unit are left-aligned; qty, price and total are right-aligned. Every cell is
        // cut to its width first.
        fun row(a: String, b: String, c: String, d: String, e: String): String =
            indent + a.take(wNama).padEnd(wNama) + b.take(wQty).padStart(wQty) + " " +
                c.take(wUnit).padEnd(wUnit) + d.take(wHarga).padStart(wHarga) +
                e.take(wTotal).padStart(wTotal)

        // Only the store name is printed between the two bold sequences.
        sb.append("\u001ba0").append("\u001bE\u0001")
        appSettingService.storeName.takeIf { it.isNotBlank() }?.let { sb.append(it.take(cpl)).append("\n") }
        sb.append("\u001bE\u0000")
        appSettingService.storeAddress.takeIf { it.isNotBlank() }?.let { sb.append(it.take(cpl)).append("\n") }
        appSettingService.storePhone.takeIf { it.isNotBlank() }?.let { sb.append(it.take(cpl)).append("\n") }
        appSettingService.storeNpwp.takeIf { it.isNotBlank() }?.let { sb.append("NPWP : $it".take(cpl)).append("\n") }
        sb.append("-".repeat(cpl)).append("\n")
        sb.append(data.judul.take(cpl)).append("\n")
        sb.append("No. ").append(data.noTrx.take(cpl - 5)).append("\n")
        sb.append("Tgl ").append(tanggalPendek(data.tanggal)).append("\n")
        sb.append("Kpd ").append((data.supplierNama?.takeIf { it.isNotBlank() } ?: data.supplierKode ?: "-").take(cpl - 4)).append("\n")
        sb.append("Metode: ").append(data.metodeTampil.take(cpl - 8)).append("\n")
        sb.append("-".repeat(cpl)).append("\n")
        // The header leaves qty and unit empty, so only the name, price and total titles appear.
        sb.append(row("NAMA BARANG", "", "", "HARGA", "TOTAL")).append("\n")
        sb.append("-".repeat(cpl)).append("\n")
        val lines = data.rows.map { row((if (it.bkp) "" else "**") + it.nama, qty(it.qty), it.satuan, uang(it.harga), uang(it.subtotal)) }
        // wartelIpp pads short lists with blank lines, the same way mediumIpp does.
        val output = if (ipp > lines.size) lines + List(ipp - lines.size) { "" } else lines
        output.forEach { sb.append(it.trimEnd()).append("\n") }
        sb.append("-".repeat(cpl)).append("\n")
        appendBlokUang(sb, data, cpl)
        data.catatan?.takeIf { it.isNotBlank() }?.let { sb.append(it.take(cpl)).append("\n") }
        sb.append("-".repeat(cpl)).append("\n")
    }

    private fun appendPos(sb: StringBuilder, data: NotaReturBeliData, cpl: Int) {
        // Alignment is switched for the store name only, then set back before the next line.
        appSettingService.storeName.takeIf { it.isNotBlank() }?.let {
            sb.append("\u001ba1").append(it.take(cpl)).append("\n").append("\u001ba0")
        }
        appSettingService.storeAddress.takeIf { it.isNotBlank() }?.let { sb.append(it.take(cpl)).append("\n") }
        appSettingService.storePhone.takeIf { it.isNotBlank() }?.let { sb.append("Telp : $it".take(cpl)).append("\n") }
        sb.append("-".repeat(cpl)).append("\n")
        sb.append(data.judul.take(cpl)).append("\n")
        sb.append("No. : ").append(data.noTrx.take(cpl - 6)).append("\n")
        sb.append("Tgl : ").append(tanggalPendek(data.tanggal)).append("\n")
        sb.append("Kpd : ").append((data.supplierNama?.takeIf { it.isNotBlank() } ?: data.supplierKode ?: "-").take(cpl - 6)).append("\n")
        sb.append("Metode : ").append(data.metodeTampil.take(cpl - 9)).append("\n")
        sb.append("-".repeat(cpl)).append("\n")
        data.rows.forEachIndexed { idx, row ->
            wrap(sb, "${idx + 1}. ${if (row.bkp) "" else "**"}${row.nama}", cpl)
            val left = "   ${qty(row.qty)} ${row.satuan} x ${uang(row.harga)}"
            val right = "= ${uang(row.subtotal)}"
            // Example: when the qty-price part and "= total" fit within cpl with one space between
            // them, they share a line. Otherwise the left part is cut and the total goes on its
            // own line, padded to the right edge.
            if (left.length + 1 + right.length <= cpl) sb.append(left).append(" ").append(right).append("\n")
            else sb.append(left.take(cpl)).append("\n").append(right.padStart(cpl)).append("\n")
            row.lokasi?.takeIf { it.isNotBlank() }?.let { sb.append("   Lokasi: $it".take(cpl)).append("\n") }
        }
        sb.append("-".repeat(cpl)).append("\n")
        sb.append("${data.rows.size} Items".take(cpl)).append("\n")
        sb.append("NILAI RETUR : ${uang(data.nilaiReturTampil)}".take(cpl)).append("\n")
        if (data.tampilkanPpn) {
            sb.append("PPN ${data.ppnRate.toInt()}% : ${uang(data.ppnAmount)}".take(cpl)).append("\n")
            sb.append((if (data.ppnIkut) "PPN ikut diretur" else "PPN tidak ikut diretur").take(cpl)).append("\n")
        }
        // Same rule as appendBlokUang, but the invoice number and the amount each get their own
        // line.
        if (data.nominalPotong > 0.0 || !data.noFakturPotong.isNullOrBlank()) {
            sb.append("POTONG NOTA".take(cpl)).append("\n")
            data.noFakturPotong?.takeIf { it.isNotBlank() }?.let { sb.append("  ").append(it.take(cpl - 2)).append("\n") }
            sb.append(uang(data.nominalPotong).padStart(cpl)).append("\n")
        }
        data.catatan?.takeIf { it.isNotBlank() }?.let { wrap(sb, "Catatan: $it", cpl) }
    }

    private fun appendPromo(sb: StringBuilder, cpl: Int) {
        val promo = appSettingService.promoText.trim()
        if (promo.isEmpty()) return
        sb.append("\n")
        // Each promo line is cut to cpl and centred. With cpl 32, a 20-character line gets 6
        // leading spaces.
        promo.lines().forEach { line ->
            val text = line.take(cpl)
            val pad = ((cpl - text.length) / 2).coerceAtLeast(0)
            sb.append(" ".repeat(pad)).append(text).append("\n")
        }
    }

    private fun kolom(text: List<String>, widths: List<Int>, cpl: Int): String {
        val cells = text.mapIndexed { i, value ->
            val w = widths.getOrElse(i) { 6 }
            // Cells 2, 4 and 5 (QTY, HARGA, TOTAL) are right-aligned. A cell with no width listed
            // gets 6.
            when (i) { 2, 4, 5 -> value.take(w).padStart(w); else -> value.take(w).padEnd(w) }
        }
        return cells.joinToString(" ").take(cpl)
    }

    private fun rataKanan(cpl: Int, left: String, right: String, value: String): String {
        val rightText = "$right : $value"
        // Example: with cpl 40 and a 21-character right part, the left text gets 19 columns. When
        // the right part is longer than cpl, the left text disappears.
        val width = (cpl - rightText.length).coerceAtLeast(0)
        return left.take(width).padEnd(width) + rightText
    }

    /**
     * The amount is rounded to a whole number before formatting.
     */
    private fun uang(value: Double): String = formatReportNumber(kotlin.math.round(value))
    /**
     * A whole quantity such as 3.0 prints as "3"; fractional ones go through formatReportNumber.
     */
    private fun qty(value: Double): String = if (value == kotlin.math.round(value)) kotlin.math.round(value).toLong().toString() else formatReportNumber(value)
    private fun tanggalPendek(value: String?): String {
        // Expects the input to start with a yyyy-MM-dd date and reorders it to dd-MM-yyyy. Shorter
        // text is returned as it is, and null or blank becomes "-".
        val text = value?.take(10).orEmpty()
        return if (text.length == 10) "${text.substring(8, 10)}-${text.substring(5, 7)}-${text.substring(0, 4)}" else text.ifBlank { "-" }
    }
    private fun wrap(sb: StringBuilder, text: String, cpl: Int) {
        var rest = text
        // Cuts the text into cpl-sized pieces with no word breaks: a 70-character text at cpl 32
        // gives pieces of 32, 32 and 6. A cpl below 1 is treated as 1.
        while (rest.isNotEmpty()) { val chunk = rest.take(cpl.coerceAtLeast(1)); sb.append(chunk).append("\n"); rest = rest.drop(chunk.length) }
    }
}
