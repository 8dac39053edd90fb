package snr.keikopos.hardware

import snr.keikopos.data.AppSettingService
import snr.keikopos.feature.laporan.generator.formatReportNumber

/**
 * Cetak Surat Pesanan (sales order).
 *   - Format medium: kop dua kolom, tabel item, zona total di kanan, tanda tangan satu baris.
 *   - Format "POS": gaya struk thermal baris per baris.
 */
class SuratPesananPrinter(
    private val printerManager: PrinterManager = getPrinterManager(),
    private val appSettingService: AppSettingService = AppSettingService(),
) {
    /** Pakai format medium? Flag eksplisit Surat Pesanan mengesampingkan; bila kosong, mengikuti format faktur. */
    private fun pakaiMedium(): Boolean {
        val eksplisit = appSettingService.suratPesananFormat.trim()
        return if (eksplisit.isNotEmpty()) {
            // Any non-empty value other than "POS", in any case, selects medium.
            !eksplisit.equals("POS", ignoreCase = true)
        } else {
            // With no explicit Surat Pesanan format, this mode follows the receipt format.
            !appSettingService.getReceiptFormat().equals("POS", ignoreCase = true)
        }
    }

    /** Printer tujuan: printer faktur untuk medium, printer struk untuk POS. */
    val targetPrinter: String
        get() = if (pakaiMedium()) appSettingService.getEffectiveFakturPrinterName()
        else appSettingService.getPrinterName()

    val isTargetPrinterAktif: Boolean
        get() {
            val name = targetPrinter
            return name.isNotBlank() && !name.equals("none", ignoreCase = true)
        }

    /** Cetak Surat Pesanan. Return false bila printer kosong atau "none". */
    fun print(data: SuratPesananData): Boolean {
        val printerName = targetPrinter
        // This check matches isTargetPrinterAktif, so nothing is sent to a blank or "none"
        // printer.
        if (printerName.isBlank() || printerName.equals("none", ignoreCase = true)) {
            return false
        }
        printerManager.printReceipt(printerName, buildText(data))
        return true
    }

    /** Susun teks ESC/POS. */
    fun buildText(data: SuratPesananData): String {
        val medium = pakaiMedium()
        // Lebar baris: medium dari setelan (dibatasi 32..160), thermal dari lebar kertas.
        val cpl = if (medium) appSettingService.getMediumCpl().coerceIn(32, 160)
        else kolomStruk(appSettingService.getPrinterWidth())
        val sb = StringBuilder()
        // ESC @ resets the printer before anything is printed, and ESC G 1 turns on double-strike.
        sb.append("\u001B@")
        sb.append("\u001BG\u0001")

        if (medium) {
            appendKopDuaKolom(sb, data, cpl)
        } else {
            appendKopThermal(sb, cpl)
        }

        // Metadata + kolom item: rata kiri di kedua mode.
        sb.append("\u001Ba0")
        // Font kecil (ESC ! 1) di kedua mode.
        sb.append("\u001B!\u0001")

        if (medium) {
            sb.append("-".repeat(cpl)).append("\n")
            val meta = buildString {
                append("TGL ORDER : ").append(tanggalPendek(data.tanggal))
                append("  TGL KIRIM : ").append(tanggalPendek(data.tglKirim?.takeIf { it.isNotBlank() } ?: "-"))
                append("  Dicetak Oleh : ").append(data.dicetakOleh?.takeIf { it.isNotBlank() } ?: "-")
                // Tandai status terkirim bila judul memuatnya.
                if (data.judul.contains("TERKIRIM", ignoreCase = true)) {
                    append("  (TERKIRIM)")
                }
            }
            wrap(sb, meta, cpl)
            sb.append("-".repeat(cpl)).append("\n")
            appendBarisMedium(sb, data, cpl)
        } else {
            // Thermal: judul + nomor sejajar, lalu metadata satu per baris.
            val noLabel = "No: ${data.noOrder.ifBlank { "-" }}"
            sb.append("\u001BE\u0001").append(data.judul)
            // At least one space is kept even when the title and number together are wider than
            // cpl, in which case the line overflows.
            sb.append(" ".repeat(maxOf(1, cpl - data.judul.length - noLabel.length)))
            sb.append(noLabel)
            sb.append("\u001BE\u0000").append("\n")
            sb.append("=".repeat(cpl)).append("\n")
            wrap(sb, "Tanggal   : ${data.tanggal.ifBlank { "-" }}", cpl)
            wrap(sb, "Tgl Kirim : ${data.tglKirim?.takeIf { it.isNotBlank() } ?: "-"}", cpl)
            wrap(sb, "Pelanggan : ${pelanggan(data)}", cpl)
            appendKontakPelanggan(sb, data, cpl)
            if (!data.salesman.isNullOrBlank()) wrap(sb, "Salesman  : ${data.salesman}", cpl)
            if (!data.lokasi.isNullOrBlank()) wrap(sb, "Gudang    : ${data.lokasi}", cpl)
            sb.append("-".repeat(cpl)).append("\n")
            appendBarisThermal(sb, data, cpl)
        }

        // Ringkasan jumlah item dan total.
        sb.append("-".repeat(cpl)).append("\n")
        // The count is the number of item rows, not the total quantity.
        sb.append(data.rows.size.toString() + " " + if (medium) "Items" else "item").append("\n")
        // SUBTOTAL appears only when a discount or PPN line follows it; otherwise TOTAL alone is
        // enough.
        if (data.totalDisc > 0 || data.tampilkanPpn) {
            rataKanan(sb, cpl, "SUBTOTAL", uang(data.subtotal))
        }
        if (data.totalDisc > 0) rataKanan(sb, cpl, "DISCOUNT", uang(data.totalDisc))
        if (data.tampilkanPpn) {
            rataKanan(
                sb,
                cpl,
                "PPN ${formatReportNumber(data.ppnRate)}%",
                uang(data.ppnAmount),
            )
        }
        // TOTAL tebal; medium memakai zona kanan.
        sb.append("\u001BE\u0001")
        if (medium) {
            // TOTAL sits in the same right-hand 26-character zone as the weight in
            // appendTandaTanganMedium.
            sb.append(teksZonaKanan(cpl, "TOTAL", uang(data.total))).append("\n")
        } else {
            rataKanan(sb, cpl, "TOTAL PESANAN", uang(data.total))
        }
        sb.append("\u001BE\u0000")
        // In thermal mode the total weight prints here. Medium prints it on the signature line
        // instead.
        if (data.totalBeratKg > 0 && !medium) rataKanan(sb, cpl, "TOTAL BERAT", "${formatReportNumber(data.totalBeratKg)} kg")
        val catatan = data.catatan
        if (!catatan.isNullOrBlank()) {
            sb.append("-".repeat(cpl)).append("\n")
            // Continuation lines of the note are indented 9 spaces, the length of "Catatan: ", so
            // they line up under the text.
            catatan.split("\n").forEachIndexed { idx, baris ->
                wrap(sb, if (idx == 0) "Catatan: $baris" else "         $baris", cpl)
            }
        }
        sb.append("-".repeat(cpl)).append("\n")
        if (medium) appendTandaTanganMedium(sb, data, cpl) // 1 baris + berat kanan
        else {
            sb.append("\n")
            appendTandaTangan(sb, data, cpl)
            sb.append("\n")
        }
        appendPromo(sb, cpl)
        finish(sb, medium)
        return sb.toString()
    }

    /**
     * Zona tanda tangan tiga kolom rata (padEnd). Garis kurung dan tanggal
     * dilewati bila kolom terlalu sempit.
     */
    private fun appendTandaTangan(sb: StringBuilder, data: SuratPesananData, cpl: Int) {
        val kolom = cpl / 3
        val tandaTangan = "(          )"
        // Garis tanda tangan muat di satu kolom?
        val muatKurung = kolom >= tandaTangan.length
        fun row(teks: List<String>) = sb.append(susunKolom(teks, kolom, cpl)).append("\n")

        row(listOf("Penerima", "Pengirim", "Hormat kami"))
        sb.append("\n").append("\n") // ruang tanda tangan
        if (muatKurung) {
            row(listOf(tandaTangan, tandaTangan, tandaTangan))
            if (data.tanggal.isNotBlank()) rataKanan(sb, cpl, "Tanggal", data.tanggal.take(10))
        }
    }

    /** Susun teks ke kolom rata: tiap isi di-padEnd; kolom terakhir dapat sisa lebar. */
    private fun susunKolom(teks: List<String>, kolom: Int, cpl: Int): String {
        // The last column absorbs the remainder of integer division. Example: cpl 32 with three
        // columns gives widths 10, 10 and 12.
        val lebarTerakhir = maxOf(kolom, cpl - kolom * (teks.size - 1))
        return teks.mapIndexed { i, t ->
            val lebar = if (i == teks.lastIndex) lebarTerakhir else kolom
            t.take(lebar).padEnd(lebar, ' ')
        }.joinToString("")
    }

    /** Kontak pelanggan (alamat + telepon), jika ada di data cetak. */
    private fun appendKontakPelanggan(sb: StringBuilder, data: SuratPesananData, cpl: Int) {
        data.customerAlamat?.takeIf { it.isNotBlank() }?.let {
            wrap(sb, "Alamat    : $it", cpl)
        }
        data.customerTelepon?.takeIf { it.isNotBlank() }?.let {
            wrap(sb, "Telp      : $it", cpl)
        }
    }

    /**
     * Kop medium dua kolom: identitas toko di kiri; nomor order, pelanggan, alamat
     * dan telepon di kanan. Potongan lanjutan baris kanan yang panjang dicetak
     * setelah kop, tetap di kolom kanan.
     */
    private fun appendKopDuaKolom(sb: StringBuilder, data: SuratPesananData, cpl: Int) {
        val kiri = buildList {
            if (appSettingService.getStoreName().isNotBlank()) add(appSettingService.getStoreName())
            if (appSettingService.getStoreAddress().isNotBlank()) add(appSettingService.getStoreAddress())
            if (appSettingService.getStorePhone().isNotBlank()) add(appSettingService.getStorePhone())
            if (appSettingService.getStoreNpwp().isNotBlank()) add("NPWP : ${appSettingService.getStoreNpwp()}")
        }
        // Kolom kanan: satu label per baris; alamat dipotong 39 huruf.
        val kanan = buildList {
            add(" SALES ORDER : ${data.noOrder.ifBlank { "-" }}")
            add(" KPD. YTH    : ${data.customerNama?.takeIf { it.isNotBlank() } ?: "UMUM"}")
            data.customerAlamat?.takeIf { it.isNotBlank() }?.let { add(" ${it.take(39)}") }
            data.customerTelepon?.takeIf { it.isNotBlank() }?.let { add(" $it") }
        }
        // The right column is 15 to 35 wide and the left column gets the rest. Example: cpl 40
        // gives right 25 and left 15; cpl 100 gives right 35 and left 65.
        val lebarKanan = minOf(35, maxOf(15, cpl - 15))
        // Baris kanan yang melebihi kolom dipotong; sisanya dipecah per potongan dengan indentasi lanjutan.
        val indentLanjutan = 14
        val potonganKanan = kanan.map { baris ->
            if (baris.length <= lebarKanan) {
                listOf(baris)
            } else {
                // The first piece stays beside the letterhead. The remainder is chunked to
                // lebarKanan minus 14 and indented by 14, so each continuation line is exactly
                // lebarKanan wide.
                listOf(baris.take(lebarKanan)) +
                    baris.substring(lebarKanan)
                        .chunked(lebarKanan - indentLanjutan)
                        .map { " ".repeat(indentLanjutan) + it }
            }
        }
        val barisKanan = potonganKanan.map { it.first() }
        val barisLanjutan = potonganKanan.flatMap { it.drop(1) }
        val lebarKiri = cpl - lebarKanan
        val max = maxOf(kiri.size, barisKanan.size)
        for (i in 0 until max) {
            // The left text is cut to one less than its width, leaving room for the single
            // separating space, so the left part plus space is always lebarKiri.
            val teksKiri = (kiri.getOrNull(i) ?: "").take(lebarKiri - 1).padEnd(lebarKiri - 1)
            val teksKanan = (barisKanan.getOrNull(i) ?: "").take(lebarKanan)
            // Emphasis, small font and left alignment are sent again on every line, so each line
            // prints with the same style.
            sb.append("\u001BG\u0001").append("\u001B!\u0001").append("\u001Ba0")
            sb.append(teksKiri).append(" ").append(teksKanan).append("\n")
        }
        barisLanjutan.forEach { teks ->
            sb.append("\u001BG\u0001").append("\u001B!\u0001").append("\u001Ba0")
            // Continuation lines are padded past the left column so they line up under the right
            // column.
            sb.append(" ".repeat(maxOf(0, cpl - lebarKanan))).append(teks.take(lebarKanan)).append("\n")
        }
    }

    private fun appendKopThermal(sb: StringBuilder, cpl: Int) {
        sb.append("\u001Ba1").append("\u001BE\u0001")
        sb.append(appSettingService.getStoreName()).append("\n")
        sb.append("\u001BE\u0000")
        appSettingService.getStoreAddress()?.takeIf { it.isNotBlank() }?.let {
            sb.append("\u001B!\u0001").append(it).append("\n")
        }
        appSettingService.getStorePhone()?.takeIf { it.isNotBlank() }?.let {
            sb.append("\u001B!\u0001").append(it).append("\n")
        }
        appSettingService.getStoreNpwp()?.takeIf { it.isNotBlank() }?.let {
            sb.append("\u001B!\u0001").append("NPWP: $it").append("\n")
        }
        sb.append("\u001Ba0").append("\u001B!\u0000")
    }

    /**
     * Baris item medium: `NO. | NAMA BARANG | QTY | KET/LOKASI | HARGA | TOTAL`.
     * Bila tak muat, kolom menyempit berurutan (total → harga → lokasi → jarak →
     * satuan → qty). Barang non-BKP diberi awalan ** pada nama. Nomor = nomor urut item.
     */
    private fun appendBarisMedium(sb: StringBuilder, data: SuratPesananData, cpl: Int) {
        // The name column takes what the other columns leave when they are at full width, but
        // never less than 10. Example: cpl 100 gives a name column of 45.
        var lebarNama = maxOf(10, cpl - 55)
        var lebarQty = 6
        var lebarSa = 4
        var lebarLok = 8
        var sepLok = 4
        var lebarHarga = 12
        var lebarTotal = 15
        fun panjangBaris() =
            4 + lebarNama + lebarQty + 1 + lebarSa + 1 + lebarLok + sepLok + lebarHarga + lebarTotal
        // Columns shrink in a fixed order, each to a floor (total 12, harga 9, lokasi 6, gap 2,
        // satuan 3, qty 4); the name column is never shrunk here. If all floors are reached the
        // loop breaks, and the row may still exceed cpl. Example: cpl 80 gives name 25 and a row
        // of 85, so total drops from 15 to 12 and harga from 12 to 10, giving 80.
        while (panjangBaris() > cpl) {
            when {
                lebarTotal > 12 -> lebarTotal--
                lebarHarga > 9 -> lebarHarga--
                lebarLok > 6 -> lebarLok--
                sepLok > 2 -> sepLok--
                lebarSa > 3 -> lebarSa--
                lebarQty > 4 -> lebarQty--
                else -> break
            }
        }
        // Header — format/kolom SAMA persis dgn baris data (ket/LOKASI = satuan+lokasi menyatu).
        val lebarKetLokasi = lebarSa + 1 + lebarLok + sepLok
        // The header uses the same widths and alignment as barisMedium so column titles sit over
        // their data. KET/LOKASI spans satuan, a space, lokasi and the gap.
        val kepala = "NO.".take(4).padEnd(4) +
            "NAMA BARANG".take(lebarNama).padEnd(lebarNama) +
            "QTY".take(lebarQty).padStart(lebarQty) +
            " " +
            "KET/LOKASI".take(lebarKetLokasi).padEnd(lebarKetLokasi) +
            "HARGA".take(lebarHarga).padStart(lebarHarga) +
            "TOTAL".take(lebarTotal).padStart(lebarTotal)
        sb.append(kepala).append("\n")
        sb.append("=".repeat(cpl)).append("\n")

        data.rows.forEachIndexed { i, r ->
            val s = if (r.bkp) "" else "**"
            sb.append(
                barisMedium(
                    lebarNama,
                    lebarQty,
                    lebarSa,
                    lebarLok,
                    sepLok,
                    lebarHarga,
                    lebarTotal,
                    "${i + 1}",
                    s + r.nama.ifBlank { r.kode },
                    formatReportNumber(r.qty),
                    r.satuan,
                    r.lokasi ?: "",
                    uang(r.harga),
                    uang(r.subtotal - r.disc),
                ),
            ).append("\n")
        }

        // IPP — tambah baris kosong hingga jumlah baris item mencapai IPP.
        val ipp = appSettingService.getMediumIpp().coerceAtLeast(0)
        // Padding with blank lines keeps the item area at least as tall as the configured number
        // of rows; a negative setting is treated as 0.
        if (data.rows.size < ipp) repeat(ipp - data.rows.size) { sb.append("\n") }
    }

    /** Baris item thermal: nomor + nama (dibungkus), lalu qty × harga dan subtotal. */
    private fun appendBarisThermal(sb: StringBuilder, data: SuratPesananData, cpl: Int) {
        data.rows.forEachIndexed { i, r ->
            wrap(sb, "${i + 1}. ${r.nama.ifBlank { r.kode }}", cpl)
            val angka = "${formatReportNumber(r.qty)} ${r.satuan} × ${formatReportNumber(r.harga)}"
            val sub = formatReportNumber(r.subtotal)
            // The qty × price part and the subtotal share one line only when at least one space
            // fits between them; otherwise each gets its own indented line.
            if (angka.length + sub.length + 1 <= cpl) {
                sb.append(angka).append(" ".repeat(maxOf(1, cpl - angka.length - sub.length)))
                    .append(sub).append("\n")
            } else {
                wrap(sb, "   $angka", cpl)
                wrap(sb, "   $sub", cpl)
            }
            if (r.disc > 0) wrap(sb, "   Disc: ${formatReportNumber(r.disc)}", cpl)
            if (r.berat > 0) wrap(sb, "   Berat: ${formatReportNumber(r.berat)} kg", cpl)
        }
    }

    /** Nilai uang dibulatkan, tanpa desimal. */
    private fun uang(nilai: Double): String = formatReportNumber(Math.rint(nilai))

    /** Tanggal ISO (yyyy-MM-dd…) → dd-MM-yyyy; bagian jam dibuang. */
    private fun tanggalPendek(teks: String?): String {
        val t = teks?.trim().orEmpty()
        if (t.length < 10) return t.ifBlank { "-" }
        val d = t.take(10)
        // Only text shaped like yyyy-MM-dd is reordered, for example "2024-01-31T10:00" becomes
        // "31-01-2024". Other text keeps its first 10 characters, and text shorter than 10 is
        // returned as it is, or as "-" when blank.
        return if (d.length == 10 && d[4] == '-' && d[7] == '-') {
            "${d.substring(8, 10)}-${d.substring(5, 7)}-${d.substring(0, 4)}"
        } else {
            d
        }
    }

    /**
     * Tanda tangan medium: satu baris label. BERAT ditempel di tepi kanan baris
     * yang sama bila muat; bila tidak, BERAT dicetak rata kanan di baris sendiri.
     */
    private fun appendTandaTanganMedium(sb: StringBuilder, data: SuratPesananData, cpl: Int) {
        val label = "Penerima        Pengirim        Gudang        Hormat Kami"
        val perluBerat = data.totalBeratKg > 0
        val zonaBerat = if (perluBerat) {
            "BERAT".padEnd(11) + "${formatReportNumber(data.totalBeratKg)} kg".take(15).padStart(15)
        } else ""
        // The weight zone is 26 characters, so with the 57-character label a single line needs a
        // cpl of at least 83.
        val fallback = !perluBerat || label.length + zonaBerat.length > cpl
        if (fallback) {
            sb.append(label.take(cpl)).append("\n")
            if (perluBerat) rataKanan(sb, cpl, "BERAT", "${formatReportNumber(data.totalBeratKg)} kg")
        } else {
            // Satu baris: BERAT di tepi kanan.
            sb.append(label.padEnd(maxOf(label.length, cpl - zonaBerat.length))).append(zonaBerat).append("\n")
        }
    }

    /** Zona kanan: label (11) + nilai rata kanan (15), menempel tepi kanan. */
    private fun teksZonaKanan(cpl: Int, label: String, nilai: String): String {
        val zona = 11 + 15
        // The label is padded to 11 and the value cut to 15. When cpl is below 26 the line is
        // wider than cpl.
        return " ".repeat(maxOf(0, cpl - zona)) + label.padEnd(11) + nilai.take(15).padStart(15)
    }

    /** Teks promo dari setelan, tiap baris di tengah; baris kosong dipertahankan. */
    private fun appendPromo(sb: StringBuilder, cpl: Int) {
        val promo = appSettingService.getPromoText().trim()
        if (promo.isBlank()) return
        sb.append("\n")
        promo.split("\n").forEach { baris ->
            val teks = baris.trim()
            if (teks.isEmpty()) {
                sb.append("\n")
            } else {
                // The line is centred by its full length but cut to cpl, so a line longer than cpl
                // starts at column 0 and is truncated.
                val kiri = maxOf(0, (cpl - teks.length) / 2)
                sb.append(" ".repeat(kiri)).append(teks.take(cpl)).append("\n")
            }
        }
    }

    /** Label + nilai rata kanan, minimal satu spasi di kiri. */
    private fun rataKanan(sb: StringBuilder, cpl: Int, label: String, nilai: String) {
        val baris = "$label $nilai"
        // The padding is at least one space, so a label and value together longer than cpl
        // overflow past the line width.
        sb.append(" ".repeat(maxOf(1, cpl - baris.length))).append(baris).append("\n")
    }

    private fun pelanggan(data: SuratPesananData): String {
        // An empty customer code and name fall back to "000" and "UMUM".
        val kode = data.customerKode?.takeIf { it.isNotBlank() } ?: "000"
        val nama = data.customerNama?.takeIf { it.isNotBlank() } ?: "UMUM"
        return "$kode — $nama"
    }

    /**
     * Akhiri cetakan: potong kertas bila printer mendukung autocut; bila tidak,
     * feed baris kosong (medium dari setelan, thermal 3).
     */
    private fun finish(sb: StringBuilder, medium: Boolean) {
        // ESC i = potong kertas.
        if (appSettingService.isPrinterSupportAutocut()) {
            sb.append("\u001Bi")
        } else {
            // At least one line feed is always added, even when the medium setting is 0 or
            // negative.
            sb.append("\n".repeat(maxOf(1, if (medium) appSettingService.getMediumLf() else 3)))
        }
    }

    /** Bungkus `teks` per [cpl] karakter di batas spasi. */
    private fun wrap(sb: StringBuilder, teks: String, cpl: Int) {
        if (teks.length <= cpl) {
            sb.append(teks).append("\n")
            return
        }
        var sisa = teks
        while (sisa.length > cpl) {
            // This breaks at the last space at or before index cpl. When there is none, or the
            // space is at index 0, the text is cut hard at cpl. Leading spaces of the remainder
            // are dropped so that space 0 cannot loop forever.
            val spasi = sisa.lastIndexOf(' ', cpl)
            val potong = if (spasi > 0) spasi else cpl
            sb.append(sisa.take(potong)).append("\n")
            sisa = sisa.drop(potong).trimStart()
        }
        if (sisa.isNotEmpty()) sb.append(sisa).append("\n")
    }

    /** Satu baris item medium sesuai lebar tiap kolom. */
    private fun barisMedium(
        lebarNama: Int,
        lebarQty: Int,
        lebarSa: Int,
        lebarLok: Int,
        sepLok: Int,
        lebarHarga: Int,
        lebarTotal: Int,
        no: String,
        nama: String,
        qty: String,
        satuan: String,
        lokasi: String,
        harga: String,
        total: String,
    ): String {
        val sb = StringBuilder()
        sb.append(no.take(4).padEnd(4)) // NO. rata kiri
        sb.append(nama.take(lebarNama).padEnd(lebarNama)) // NAMA BARANG rata kiri
        sb.append(qty.take(lebarQty).padStart(lebarQty)) // QTY rata-KANAN (angka)
        sb.append(" ")
        sb.append(satuan.take(lebarSa).padEnd(lebarSa)) // ket: satuan
        sb.append(" ")
        sb.append(lokasi.take(lebarLok).padStart(lebarLok)) // ket: lokasi (rata-KANAN)
        sb.append(" ".repeat(sepLok))
        sb.append(harga.take(lebarHarga).padStart(lebarHarga)) // HARGA + TOTAL rata-KANAN
        sb.append(total.take(lebarTotal).padStart(lebarTotal))
        return sb.toString()
    }
}
