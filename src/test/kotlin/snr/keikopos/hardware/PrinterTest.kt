/*
 * Sends each printing job through the real printer classes and reads back what PrinterManager
 * appended to printer-<name>.bin, decoded as windows-1252. Settings written through
 * AppSettingService choose the printer and the layout. receipt_format selects MEDIUM, WARTEL or
 * the other text layout, and MEDIUM jobs went to faktur_printer_name while the others went to
 * printer_name. nota_titip_printer and surat_pesanan_format then redirect single documents.
 * Reading a file deletes it, so each assertion sees only the jobs since the last read, and a
 * missing file means nothing was printed.
 */
package snr.keikopos.hardware

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.Seed
import java.io.File

/** Each job goes through the real printer class; what reached the printer stand-in is read back. */
@RunWith(RobolectricTestRunner::class)
class PrinterTest {
    private val setting = AppSettingService()
    /**
     * Writes each key and value in order, and the values stay set for the rest of the test.
     */
    private fun set(vararg kv: Pair<String, String>) = kv.forEach { (k, v) -> setting.setItem(k, v) }

    /** The bytes the named printer got since the last call (null: nothing), as text. */
    private fun cetakan(printer: String): String? {
        val f = File(RuntimeEnvironment.getApplication().filesDir, "printer-$printer.bin")
        if (!f.exists()) return null
        // PrinterManager appends, so deleting after the read keeps the next read to later jobs
        // only.
        return f.readBytes().toString(charset("windows-1252")).also { f.delete() }
    }

    /**
     * Fails with the missing part and the whole text, and a null text fails with a
     * NullPointerException instead.
     */
    private fun assertMemuat(text: String?, vararg bagian: String) =
        bagian.forEach { assertTrue("«$it» not in:\n$text", text!!.contains(it)) }

    @Test fun notaReturBeliFollowsReceiptFormat() {
        set("printer_name" to "STRUK", "faktur_printer_name" to "FAKTUR", "store_name" to "Toko Keiko",
            "promo_text" to "Terima kasih", "printer_autocut" to "true")
        val data = NotaReturBeliData(
            "RB-001", "2024-03-05 10:00:00", supplierNama = "PT Sumber Kain", catatan = "Cacat warna",
            rows = listOf(
                NotaReturBeliRow("K1", "Kain Batik Parang", 2.0, "m", 50000.0, 0.0, 100000.0),
                NotaReturBeliRow("K2", "Benang", 3.0, "roll", 400000.0, 0.0, 1200000.0, bkp = false),
            ),
        )
        set("receipt_format" to "MEDIUM")
        assertTrue(NotaReturBeliPrinter().print(data))
        val medium = cetakan("FAKTUR")!!
        // NILAI RETUR sums the row totals: 2 × 50.000 = 100.000 plus 3 × 400.000 = 1.200.000 gives
        // 1.300.000. The date 2024-03-05 is printed day first, as 05-03-2024.
        assertMemuat(medium, "NOTA RETUR BELI : RB-001", "KPD. YTH : PT Sumber Kain", "TGL RETUR : 05-03-2024",
            "NO. NAMA", "NILAI RETUR : 1.300.000", "Catatan : Cacat warna", "Diterima Supplier", "Terima kasih")
        // the whole row fits the 80 columns, TOTAL included
        assertTrue(medium.lines().any { it.startsWith("2   **Benang") && it.endsWith("1.200.000") })
        assertTrue(medium.endsWith("\n\n\n\u001bi"))

        set("receipt_format" to "WARTEL")
        assertTrue(NotaReturBeliPrinter().print(data))
        // Only Benang, the row with bkp = false, is checked with the ** mark in front of its name.
        assertMemuat(cetakan("STRUK"), "No. RB-001", "Kpd PT Sumber Kain", "**Benang      3 roll  400.000  1.200.000")

        set("receipt_format" to "lain")
        assertTrue(NotaReturBeliPrinter().print(data))
        assertMemuat(cetakan("STRUK"), "No. : RB-001", "1. Kain Batik Parang", "   3 roll x 400.000 = 1.200.000",
            "NILAI RETUR : 1.300.000", "Catatan: Cacat warna")

        set("printer_name" to "none")
        // With "none" as the receipt printer, print returns false.
        assertFalse(NotaReturBeliPrinter().print(data))
        set("receipt_format" to "MEDIUM", "faktur_printer_name" to "", "printer_name" to "")
        // With both printer names empty, the MEDIUM job has no printer either and returns false.
        assertFalse(NotaReturBeliPrinter().print(data))
        // cetakan("") reads printer-.bin, the file name PrinterManager builds for an empty printer
        // name, so this shows that neither failing call wrote anything.
        assertNull(cetakan("STRUK") ?: cetakan("none") ?: cetakan("FAKTUR") ?: cetakan(""))
    }

    @Test fun notaTitipAndSuratJalanFromTheSpk() = runBlocking {
        // An unknown SPK number gives null rather than an exception.
        assertNull(loadNotaTitipData("SPK-TIDAK-ADA"))
        val data = loadNotaTitipData(Seed.SPK)!!
        // the sent qty and handover price, else the unit's stock and hpp
        assertEquals(listOf(NotaTitipRow("Kain Batik Parang", "KN-PRG", "m", 25.0, 50000.0, "KP-2501"),
            NotaTitipRow("Kain Katun Putih", "KN-KTN", "m", 12.0, 20000.0)), data.rows)

        set("printer_name" to "STRUK", "faktur_printer_name" to "FAKTUR")
        assertTrue(NotaTitipPrinter().print(data, DokumenTitip.NOTA_TITIP))
        // NILAI NOTA is 25 × 50.000 = 1.250.000 plus 12 × 20.000 = 240.000, which gives 1.490.000.
        assertMemuat(cetakan("STRUK"), "NOTA TITIP BARANG", "No: NT-0001", "SPK: SPK-0001", "Konveksi Maju Jaya",
            "Produk: Kemeja Batik", "25 m x 50.000", "NILAI NOTA: Rp 1.490.000")

        set("nota_titip_printer" to "FAKTUR")
        // nota_titip_printer sends this job to FAKTUR although printer_name is still STRUK.
        assertTrue(NotaTitipPrinter().print(data, DokumenTitip.SURAT_JALAN))
        val sj = cetakan("FAKTUR")!!
        // TOTAL QTY adds the two quantities, 25 + 12 = 37, whatever their units.
        assertMemuat(sj, "SURAT JALAN", "Barang titipan — tetap milik Toko", "Kain Batik Parang", "KN-PRG | KP: KP-2501", "TOTAL QTY: 37")
        // The surat jalan carries goods and quantities only, with no price or value.
        assertFalse(sj.contains("50.000") || sj.contains("NILAI"))
    }

    @Test fun suratPesananMediumOrReceiptLayout() {
        set("printer_name" to "STRUK", "faktur_printer_name" to "FAKTUR")
        val data = SuratPesananData("SO-01", "2024-06-01", "2024-06-03", "C01", "Budi", "Andi", "GD1", null,
            11.0, 3300.0, rows = listOf(SuratPesananRow("A1", "Kaos Polos", 2.0, "pcs", 15000.0, 0.0, 30000.0)))
        assertTrue(SuratPesananPrinter().print(data))
        // With no receipt_format set, the job goes to the receipt printer. The total adds the
        // 3.300 passed with the 11.0 rate: 30.000 + 3.300 = 33.300.
        assertMemuat(cetakan("STRUK"), "SURAT PESANAN", "Pelanggan : C01 — Budi", "2 pcs × 15.000", "TOTAL PESANAN 33.300")

        set("receipt_format" to "MEDIUM")
        assertTrue(SuratPesananPrinter().print(data))
        assertMemuat(cetakan("FAKTUR"), " SALES ORDER : SO-01", "TGL ORDER : 01-06-2024", "NAMA BARANG", "Hormat Kami")

        set("surat_pesanan_format" to "POS")
        // surat_pesanan_format POS overrides receipt_format MEDIUM, so the job goes back to the
        // receipt printer.
        assertTrue(SuratPesananPrinter().print(data))
        assertMemuat(cetakan("STRUK"), "SURAT PESANAN", "Salesman  : Andi")
    }

    @Test fun cashDrawerOpensOnlyWhenEnabledAndCashTaken() {
        set("printer_name" to "STRUK")
        // Cash is taken here, but cash_drawer_enabled is not set yet, so nothing may be sent.
        PeripheralManager.openCashDrawerIfConfigured(50000.0, SessionManager())
        set("cash_drawer_enabled" to "true")
        PeripheralManager.openCashDrawerIfConfigured(0.0, SessionManager())
        // Neither the disabled call nor the zero-amount call wrote anything to the printer.
        assertNull(cetakan("STRUK"))
        PeripheralManager.openCashDrawerIfConfigured(50000.0, SessionManager())
        val f = File(RuntimeEnvironment.getApplication().filesDir, "printer-STRUK.bin")
        // The file holds exactly the drawer bytes with no text around them. It is read directly
        // rather than through cetakan, so the file is left in place.
        assertArrayEquals(byteArrayOf(0x1B, 0x70, 0, 0x19, 0xFA.toByte()), f.readBytes())
    }
}
