/*
 * Builds a consignment note as one ESC/POS text string and sends it to the printer chosen in the
 * app settings. print resolves the target with getTargetPrinter, stops early when no printer is
 * set, then passes the output of buildText to PrinterManager.printReceipt. buildText reads the
 * nota-titip printer setting once to fix the layout and the column count (cpl). Every later
 * section, including the item table and the hard-wrapped text, is padded or cut to that cpl.
 */
package snr.keikopos.hardware

import snr.keikopos.data.AppSettingService
import snr.keikopos.feature.laporan.generator.formatReportNumber
import snr.keikopos.global.formatCurrency
import kotlin.math.max

/**
 * Cetak Nota Titip via ESC/POS — target printer mengikuti setting nota titip:
 * - FAKTUR: printer faktur, lebar kolom dari CPL faktur (32..160), header toko rata kiri.
 * - lainnya: printer struk, lebar kolom dari lebar printer, header toko di tengah.
 *
 * [isTargetPrinterAktif] mengecek target printer pilihan pengguna termasuk mode FAKTUR
 * yang punya nama printer sendiri.
 */
class NotaTitipPrinter(
    private val printerManager: PrinterManager = getPrinterManager(),
    private val appSettingService: AppSettingService = AppSettingService(),
) {

    fun getTargetPrinter(): String {
        // The match ignores case, so "faktur" also selects the invoice printer.
        val usingFaktur = appSettingService.notaTitipPrinter.equals("FAKTUR", ignoreCase = true)
        return if (usingFaktur) appSettingService.getEffectiveFakturPrinterName()
        else appSettingService.printerName
    }

    /** Apakah target printer nota titip saat ini aktif (bisa langsung print). */
    fun isTargetPrinterAktif(): Boolean {
        val target = getTargetPrinter()
        return target.isNotBlank() && !target.equals("none", ignoreCase = true)
    }

    fun print(data: NotaTitipData, dokumen: DokumenTitip): Boolean {
        val target = getTargetPrinter()
        // Repeats the isTargetPrinterAktif test, so nothing is sent when the target is blank or
        // "none". The result of printReceipt is not checked, so true only means the text was
        // handed over.
        if (target.isBlank() || target.equals("none", ignoreCase = true)) return false
        printerManager.printReceipt(target, buildText(data, dokumen))
        return true
    }

    fun buildText(data: NotaTitipData, dokumen: DokumenTitip): String {
        val isFaktur = appSettingService.notaTitipPrinter.equals("FAKTUR", ignoreCase = true)
        // The invoice width is clamped, so a setting of 200 prints 160 columns and a setting of 20
        // prints 32.
        val cpl = if (isFaktur) appSettingService.fakturCpl.coerceIn(32, 160)
        else kolomStruk(appSettingService.printerWidth)
        val sb = StringBuilder()

        sb.append("\u001B@") // init

        // In receipt mode the store header is centred and its detail lines use font B. Alignment
        // and font are then reset to normal. In invoice mode nothing resets font B, so the whole
        // document stays in font B.
        if (!isFaktur) {
            sb.append("\u001Ba1") // center
            sb.append("\u001BE\u0001") // bold ON
            sb.append(appSettingService.storeName).append("\n")
            sb.append("\u001BE\u0000") // bold OFF
            appSettingService.storeAddress.takeIf(String::isNotBlank)?.let {
                sb.append("\u001B!\u0001").append(it).append("\n")
            }
            appSettingService.storePhone.takeIf(String::isNotBlank)?.let {
                sb.append("\u001B!\u0001").append(it).append("\n")
            }
            appSettingService.storeNpwp.takeIf(String::isNotBlank)?.let {
                sb.append("\u001B!\u0001").append("NPWP: $it").append("\n")
            }
            sb.append("\u001Ba0") // left
            sb.append("\u001B!\u0000")
        } else {
            sb.append("\u001Ba0") // left
            sb.append("\u001B!\u0001") // font B
            sb.append("\u001BE\u0001") // bold
            sb.append(appSettingService.storeName).append("\n")
            sb.append("\u001BE\u0000").append("\u001B!\u0001")
            appSettingService.storeAddress.takeIf(String::isNotBlank)?.let { sb.append(it).append("\n") }
            appSettingService.storePhone.takeIf(String::isNotBlank)?.let { sb.append(it).append("\n") }
            appSettingService.storeNpwp.takeIf(String::isNotBlank)?.let { sb.append("NPWP: $it").append("\n") }
        }
        sb.append("=".repeat(cpl)).append("\n")

        // Judul dokumen + nomor nota
        val judul = dokumen.judul
        val noNota = "No: ${data.noNota.ifBlank { "-" }}"
        sb.append(judul)
        // The gap pushes the number to the right edge. For example, cpl 32 with a 10-character
        // title and "No: 123" (7 characters) gives 15 spaces. If the text is too long there is
        // still at least one space, and the line then runs past cpl.
        sb.append(" ".repeat(max(1, cpl - judul.length - noNota.length)))
        sb.append(noNota).append("\n")

        // SPK & tanggal kirim
        val spkLabel = "SPK: ${data.noSpk}"
        val tglLabel = "Tgl Kirim: ${data.tglKirim.ifBlank { "-" }}"
        sb.append(tglLabel)
        sb.append(" ".repeat(max(1, cpl - tglLabel.length - spkLabel.length)))
        sb.append(spkLabel).append("\n")
        sb.append("-".repeat(cpl)).append("\n")

        // Rekanan
        sb.append("KEPADA (REKANAN):").append("\n")
        sb.append("  ").append(data.rekananNama.ifBlank { "-" }).append("\n")
        if (data.rekananAlamat.isNotBlank()) sb.append("  ").append(data.rekananAlamat).append("\n")
        if (data.rekananTelepon.isNotBlank()) sb.append("  ").append(data.rekananTelepon).append("\n")
        sb.append("-".repeat(cpl)).append("\n")

        // Produk titipan & catatan singkat
        val namaProduk = data.namaProduk.ifBlank { data.kodeProduk }
        // The product code is always shown in brackets, even when the name fell back to that same
        // code.
        wrap(sb, "Produk: $namaProduk (${data.kodeProduk})", cpl)
        if (dokumen.tampilHarga) {
            wrap(sb, "Kain/barang tetap milik Toko (bukan penjualan). Nilai nota = dasar hitung biaya rekanan & klaim.", cpl)
        } else {
            wrap(sb, "Barang titipan — tetap milik Toko sampai ada serah terima.", cpl)
        }
        sb.append("-".repeat(cpl)).append("\n")

        // Rincian barang
        if (cpl >= 64) {
            appendWideRows(sb, data, dokumen, cpl)
        } else {
            appendThermalRows(sb, data, dokumen, cpl)
        }

        sb.append("-".repeat(cpl)).append("\n")

        // Total qty / nilai
        val totalQtyStr = formatReportNumber(data.totalQty)
        if (dokumen.tampilHarga) {
            val totalLine = "TOTAL QTY: $totalQtyStr"
            val nilaiLine = "NILAI NOTA: ${formatCurrency(data.totalNilai)}"
            sb.append("\u001BE\u0001").append(totalLine)
            sb.append(" ".repeat(max(1, cpl - totalLine.length - nilaiLine.length)))
            sb.append(nilaiLine).append("\u001BE\u0000").append("\n")
        } else {
            sb.append("\u001BE\u0001").append("TOTAL QTY: $totalQtyStr").append("\u001BE\u0000")
                .append("\n")
        }

        // Catatan
        if (data.catatan.isNotBlank()) {
            sb.append("-".repeat(cpl)).append("\n")
            // Only the first note line carries the "Catatan: " label. Later lines are indented
            // with spaces instead. A blank line becomes an empty line through wrap.
            data.catatan.split("\n").forEachIndexed { i, baris ->
                val prefix = if (i == 0) "Catatan: " else "          "
                wrap(sb, "$prefix$baris", cpl)
            }
        }

        // Footer
        if (data.footer.isNotBlank()) {
            sb.append("-".repeat(cpl)).append("\n")
            // The footer font is switched only in receipt mode, because invoice mode is already in
            // font B.
            if (!isFaktur) sb.append("\u001B!\u0001") // font B
            // Blank footer lines are dropped, unlike blank lines in the notes.
            data.footer.split("\n").forEach { baris ->
                if (baris.isNotBlank()) wrap(sb, baris, cpl)
            }
            if (!isFaktur) sb.append("\u001B!\u0000")
        }

        // Lembar handover
        sb.append("\n")
        val kolLeft = "Penerima"
        val kolRight = "Pengirim"
        sb.append(kolLeft)
        // The gap grows with the width. At cpl 32 only one space separates the two labels. At cpl
        // 80 there are 48 spaces, giving a 64-character line.
        sb.append(" ".repeat(max(1, cpl - 32)))
        sb.append(kolRight).append("\n")
        sb.append("\n")
        sb.append("\n")
        sb.append("(            )")
        sb.append(" ".repeat(max(1, cpl - 32)))
        sb.append("(            )").append("\n")
        sb.append("\n")

        // Feed + autocut jika didukung printer
        sb.append(if (appSettingService.isPrinterSupportAutocut) "\u001Bi" else "\n".repeat(3))
        return sb.toString()
    }

    private fun appendWideRows(sb: StringBuilder, data: NotaTitipData, dokumen: DokumenTitip, cpl: Int) {
        val colNo = 3
        val colQty = 9
        val colSat = 6
        val colHarga = 13
        val colNilai = 15
        // The name column takes whatever width the fixed columns leave. The five-space allowance
        // with prices, or one space without, is subtracted too. For example, cpl 80 with prices
        // gives 80-3-9-6-13-15-5 = 29. Without prices it gives 33, because the price columns are
        // still deducted. At cpl 64 with prices the result is 13, which is raised to 16.
        val colNama = (cpl - colNo - colQty - colSat - colHarga - colNilai - (if (dokumen.tampilHarga) 5 else 1)).coerceAtLeast(16)

        val header = "NO " + "NAMA / KODE BARANG".padEnd(colNama) +
            "QTY".padStart(colQty) + "SAT".padStart(colSat) +
            (if (dokumen.tampilHarga) "HARGA".padStart(colHarga) + "NILAI".padStart(colNilai) else "")
        // The header is cut or padded to exactly cpl characters.
        sb.append(header.take(cpl).padEnd(cpl)).append("\n")
        sb.append("=".repeat(cpl)).append("\n")

        data.rows.forEachIndexed { i, r ->
            val label = r.label.ifBlank { r.kode }
            // The name is cut to one less than its column width, so at least one space separates
            // it from the quantity.
            val namaPart = label.take(colNama - 1)
            // The row number is padded to three characters. From 100 on it fills the column with
            // no space after it.
            val row = (i + 1).toString().padEnd(colNo) +
                namaPart.padEnd(colNama) +
                formatReportNumber(r.qty).padStart(colQty) +
                r.satuan.take(colSat).padStart(colSat) +
                (if (dokumen.tampilHarga)
                    formatReportNumber(r.hargaSerah).padStart(colHarga) +
                        formatReportNumber(r.nilai).padStart(colNilai)
                else "")
            sb.append(row.take(cpl)).append("\n")
            // The second line shows the code only when it differs from the label, plus the
            // production code (KP) if one exists. Both parts are joined with " | ".
            val sub = listOfNotNull(
                r.kode.takeIf { it.isNotBlank() && it != r.label },
                r.kodeProduksi.takeIf { it.isNotBlank() }?.let { "KP: $it" }
            ).joinToString(" | ")
            if (sub.isNotBlank()) {
                // The sub-line is indented under the name column and cut to the width of the name
                // and quantity columns.
                sb.append(" ".repeat(colNo)).append(sub.take(colNama + colQty)).append("\n")
            }
        }
    }

    private fun appendThermalRows(sb: StringBuilder, data: NotaTitipData, dokumen: DokumenTitip, cpl: Int) {
        data.rows.forEachIndexed { i, r ->
            sb.append("${i + 1}. ").append(r.label.ifBlank { r.kode }.take(cpl - 3)).append("\n")
            val detail = if (dokumen.tampilHarga)
                "   ${formatReportNumber(r.qty)} ${r.satuan} x ${formatReportNumber(r.hargaSerah)}"
            else "   Qty: ${formatReportNumber(r.qty)} ${r.satuan}"
            sb.append(detail.take(cpl)).append("\n")
            if (r.kodeProduksi.isNotBlank()) {
                sb.append("   KP: ${r.kodeProduksi}".take(cpl)).append("\n")
            }
            if (dokumen.tampilHarga) {
                val nilai = "   = ${formatReportNumber(r.nilai)}"
                // padStart right-aligns the value. take(cpl) keeps only the leftmost cpl
                // characters when the value is longer.
                sb.append(nilai.padStart(cpl).take(cpl)).append("\n")
            }
        }
    }

    /**
     * wrap splits text hard every cpl characters and ignores word boundaries. For example, 70
     * characters at cpl 32 become lines of 32, 32 and 6. Trailing whitespace is trimmed first, and
     * text that is empty or all whitespace prints as one blank line.
     */
    private fun wrap(sb: StringBuilder, text: String, cpl: Int) {
        var rest = text.trimEnd()
        if (rest.isEmpty()) { sb.append("\n"); return }
        while (rest.length > cpl) {
            sb.append(rest.take(cpl)).append("\n")
            rest = rest.substring(cpl)
        }
        sb.append(rest).append("\n")
    }
}
