/*
 * Runs the Pembayaran Hutang screen inside MainActivity with Compose UI tests under Robolectric.
 * Nodes are found by text or content description, and results are read straight from Room DAOs.
 * Most tests open the screen from the menu, fill the form with clicks and typed text, and then
 * check the hutang, beli head, supplier and giro rows. The last test instead sets
 * PembayaranHutangScreen directly with a preset note and supplier. The helpers chain their waits:
 * tunggu waits for a node with the text, klik waits, then scrolls and clicks, and sampai polls a
 * database condition after Compose goes idle.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.activity.compose.setContent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertWidthIsAtLeast
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import snr.keikopos.MainActivity
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.models.HutangModel
import snr.keikopos.shared.repository.HutangRepository
import snr.keikopos.util.DateTimeUtils

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class PembayaranHutangScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val db get() = DatabaseHelper.database
    /**
     * Takes the first ten characters of the current date-time string. bayar appends a clock time
     * to it, so seeded rows carry today's date.
     */
    private val hariIni = DateTimeUtils.getCurrentDateTimeString().take(10)

    /**
     * useUnmergedTree = false searches the merged semantics tree, so text inside a button is found
     * on the button's node.
     */
    private fun teks(t: String, sub: Boolean = false) = rule.onNodeWithText(t, substring = sub, useUnmergedTree = false)
    /**
     * Passes the shared tunggu a check that at least one node carries the text. teks, by contrast,
     * needs exactly one node once it is acted on.
     */
    private fun tunggu(t: String, sub: Boolean = false) = tunggu { rule.onAllNodesWithTextAda(t, sub) }
    private fun androidx.compose.ui.test.junit4.AndroidComposeTestRule<*, *>.onAllNodesWithTextAda(t: String, sub: Boolean) =
        onAllNodes(androidx.compose.ui.test.hasText(t, substring = sub)).fetchSemanticsNodes().isNotEmpty()
    /**
     * performScrollTo fails on a node without a scrollable parent, so runCatching lets the click
     * go ahead either way.
     */
    private fun klik(t: String, sub: Boolean = false) { tunggu(t, sub); teks(t, sub).apply { runCatching { performScrollTo() } }.performClick() }
    private fun buka() = klik("Pembayaran Hutang")
    /**
     * waitForIdle runs before every check so pending recomposition settles before the database is
     * read. The test fails after 10 seconds.
     */
    private fun sampai(kondisi: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); kondisi() }
    /**
     * Waits for the message, then advances the Compose main clock by 5,000 ms so timed UI moves on
     * before the next step.
     */
    private fun pesan(t: String) { tunggu(t); rule.mainClock.advanceTimeBy(5_000) }

    /**
     * Stores a payment through HutangRepository with jumlah in both amount arguments. beliId links
     * the payment to a purchase note when one is given.
     */
    private fun bayar(id: String, noTrx: String, supplier: String, nama: String, jumlah: Double, tanggal: String, beliId: String? = null) =
        runBlocking { HutangRepository(db).saveTransaction(HutangModel(id, noTrx, tanggal, supplier, nama, beliId, jumlah, jumlah, 0.0)) }

    /**
     * Opens the supplier search from the Cari icon and clicks the row whose text contains baris.
     */
    private fun pilihSupplier(baris: String) { rule.onNodeWithContentDescription("Cari").performScrollTo().performClick(); klik(baris, sub = true) }

    /**
     * Answers the supervisor dialog with spv123. It is used after both Hapus and Undelete.
     */
    private fun otorisasi() {
        tunggu("Otorisasi Supervisor")
        teks("Password").performTextInput("spv123")
        klik("Otorisasi")
    }

    @Test fun opensWithANewNumberTheBankListAndTheHistory() {
        buka()
        // The form opens with a fresh number carrying the BH- prefix.
        tunggu("BH-", sub = true)
        klik("Non-Tunai")
        klik("Bank (EDC)")
        // Both bank accounts are listed under Bank (EDC) before one is picked.
        tunggu("1201 - Bank BCA"); tunggu("1202 - Bank Mandiri")
        klik("1202 - Bank Mandiri")
        klik("Lihat Histori")
        tunggu("Tidak ada data histori")
    }

    @Test fun supplierSearchLoadsSaldoAndNotesAndANoteFillsTheAmount() {
        buka()
        tunggu("Supplier (F5)")
        // F5 pressed on the supplier field opens the same search that the Cari icon opens.
        teks("Supplier (F5)").performKeyInput { pressKey(Key.F5) }
        klik("S001 — PT Sumber Makmur", sub = true)
        // 7.500.000 is S001's saldo, shown with dots grouping the thousands.
        tunggu("7.500.000")
        klik("Faktur Pembelian (Opsional)")
        tunggu("BL-250106-0001")
        klik("BL-250110-0002")
        tunggu("Sisa Faktur: 2.500.000")
        // Picking the note copies its 2.500.000 remainder into the amount field. The value is read
        // from the field's EditableText semantics, not its label.
        assertEquals("2.500.000", rule.onNodeWithContentDescription("Nominal pembayaran hutang").fetchSemanticsNode()
            .config[androidx.compose.ui.semantics.SemanticsProperties.EditableText].text)
        rule.onNodeWithContentDescription("Clear").performClick()
        // Clearing the note removes the Sisa Faktur line. waitUntil fails the test if the line is
        // still there after 5 seconds.
        rule.waitUntil(5_000) { !rule.onAllNodesWithTextAda("Sisa Faktur", true) }
    }

    @Test fun paymentsAreStoredLowerTheDebtAndRefusalsStoreNothing() {
        buka()
        klik("Simpan Transaksi")
        // Saving with no supplier is refused. The row count checked later confirms this attempt
        // stored nothing.
        pesan("Pilih Supplier terlebih dahulu")
        // a non-tunai payment of note B002, whole
        pilihSupplier("S001 — PT Sumber Makmur")
        klik("Faktur Pembelian (Opsional)"); klik("BL-250110-0002")
        tunggu("Sisa Faktur: 2.500.000")
        klik("Non-Tunai"); klik("Bank (EDC)"); klik("1202 - Bank Mandiri")
        teks("Keterangan").performScrollTo().performTextInput("lunas B002")
        klik("Simpan Transaksi")
        pesan("Transaksi berhasil disimpan")
        // Exactly one row must exist here, because the refused first save stored nothing.
        val edc = runBlocking { db.hutangDao().selectRiwayat("", null, null, true, 10, 0) }.single()
        assertEquals(listOf("B002", "1202", "lunas B002"), listOf(edc.beliId, edc.bank, edc.keterangan))
        // Paying all 2,500,000 of B002 by EDC stores the amount as nonTunai and brings the note's
        // sisaFaktur to 0.0.
        assertEquals(2_500_000.0, edc.nonTunai!!, 0.0)
        assertEquals(0.0, runBlocking { db.beliHeadDao().selectByIds(listOf("B002")) }.single().sisaFaktur!!, 0.0)
        // without a note: more than the saldo is refused, then a BG payment
        pilihSupplier("S003 — UD Tani Subur")
        val nominal = rule.onNodeWithContentDescription("Nominal pembayaran hutang")
        nominal.performScrollTo().performTextInput("600000")
        klik("Simpan Transaksi")
        // The check below expects 300,000 saldo after the accepted 200,000 payment, so the saldo
        // here is 500,000 and 600,000 is over it.
        pesan("Nominal bayar melebihi saldo!")
        nominal.performTextClearance(); nominal.performTextInput("200000")
        klik("BG")
        teks("No. BG").performScrollTo().performTextInput("BG-01")
        teks("Bank BG").performTextInput("BRI")
        teks("Jatuh Tempo BG").performTextInput("2027-01-31")
        klik("Simpan Transaksi")
        // There are two payment rows now, the EDC payment and this BG payment; the refused 600000
        // attempt added none.
        sampai { runBlocking { db.hutangDao().countRiwayat("", null, null, true) } == 2 }
        assertEquals(300_000.0, runBlocking { db.supplierDao().selectByKode("S003") }!!.saldo!!, 0.0)
        // the giro row is written after the payment
        sampai { runBlocking { db.bilyetGiroDao().selectRiwayat() }.any { it.noBG == "BG-01" } }
        val bg = runBlocking { db.bilyetGiroDao().selectRiwayat() }.single { it.noBG == "BG-01" }
        // The giro is stored with tipe KELUAR and the No. BG, bank and due date typed into the
        // form.
        assertEquals(listOf("BG-01", "BRI", "2027-01-31", "KELUAR"), listOf(bg.noBG, bg.bank, bg.jatuhTempo, bg.tipe))
    }

    /**
     * Runs at 1280dp by 800dp landscape, the size the search field's width check below is made at.
     */
    @Config(qualifiers = "w1280dp-h800dp-land")
    @Test fun historyFiltersSearchesPagesSortsAndTotals() {
        (1..100).forEach { bayar("t$it", "BH-T-%03d".format(it), "S002", "CV Jaya Abadi", 1_000.0, "$hariIni 00:00:01") }
        // Together with the 100 rows of 1,000 for S002 above (BH-T-001 to BH-T-100), this 5,000
        // row for S001 makes 101 rows dated today. The deleted 7,000 row and the January 2025 row
        // of 9,000 are not counted by default.
        bayar("a", "BH-A-001", "S001", "PT Sumber Makmur", 5_000.0, "$hariIni 23:59:59")
        bayar("h", "BH-H-001", "S003", "UD Tani Subur", 7_000.0, "$hariIni 00:00:02")
        runBlocking { db.hutangDao().setDeleted("h", true) }
        bayar("lama", "BH-L-001", "S001", "PT Sumber Makmur", 9_000.0, "2025-01-20 10:00:00")
        buka()
        // With 101 rows, the pages read 1–100 and then 101–101, so a page holds 100 rows.
        tunggu("1–100 dari 101")
        rule.onNodeWithContentDescription("Halaman berikutnya").performClick()
        tunggu("101–101 dari 101")
        rule.onNodeWithContentDescription("Halaman sebelumnya").performClick()
        tunggu("1–100 dari 101")
        // The 5,000 row is absent from the first page in the starting order. Sorting by Jumlah
        // Bayar brings it into view.
        teks("5.000").assertDoesNotExist()
        // the filter row leaves the search field room for its label
        teks("Cari No. Trx / Supplier...").assertWidthIsAtLeast(250.dp)
        rule.onNodeWithContentDescription("Urutkan").performClick(); klik("Jumlah Bayar")
        tunggu("5.000"); teks("5.000").assertIsDisplayed()
        // Among today's rows, Sumber matches only the S001 payment of 5,000.
        teks("Cari No. Trx / Supplier...").performTextInput("Sumber")
        klik("FILTER")
        tunggu("Rp 5.000")
        teks("Cari No. Trx / Supplier...").performTextClearance()
        teks("Cari No. Trx / Supplier...").performTextInput("Tani")
        klik("FILTER")
        // Tani matches only the deleted 7,000 row. It shows up marked DIHAPUS only once deleted
        // rows are included.
        tunggu("Tidak ada data histori")
        rule.onNodeWithContentDescription("Ikut tampilkan", substring = true).performClick()
        tunggu("DIHAPUS")
        teks("Cari No. Trx / Supplier...").performTextClearance()
        teks("Cari No. Trx / Supplier...").performTextInput("Sumber")
        klik("Periode"); klik("Custom"); klik("Pilih range")
        rule.onNodeWithContentDescription("Switch to text input mode", substring = true).performClick()
        // The date picker's text mode takes month, day and year digits, so 01012025 to 01312025 is
        // January 2025. With Sumber, only the 9,000 row falls in that range.
        teks("Start date", sub = true).performTextInput("01012025")
        teks("End date", sub = true).performTextInput("01312025")
        klik("Pilih")
        tunggu("Rp 9.000")
    }

    @Config(qualifiers = "w1280dp-h800dp-land")
    @Test fun deleteAndRestoreAskTheSupervisor() {
        // A 1,000,000 payment on note B001, stored straight through the repository.
        bayar("p", "BH-P-001", "S001", "PT Sumber Makmur", 1_000_000.0, "$hariIni 08:00:00", "B001")
        fun sisa() = runBlocking { db.beliHeadDao().selectByIds(listOf("B001")) }.single().sisaFaktur!!
        buka()
        klik("Hapus")
        otorisasi()
        // Deleting returns the 1,000,000 to B001 and raises sisaFaktur to 3,000,000. Restoring
        // takes it off again, down to 2,000,000.
        sampai { sisa() == 3_000_000.0 }
        tunggu("Tidak ada data histori")
        rule.onNodeWithContentDescription("Ikut tampilkan", substring = true).performClick()
        tunggu("DIHAPUS")
        klik("Undelete")
        otorisasi()
        sampai { sisa() == 2_000_000.0 }
    }

    /**
     * Sets initialNoTrx and initialSupplier directly. The supplier name, the note number and its
     * 2.500.000 remainder must all appear without any clicks.
     */
    @Test fun screenForOneSupplierAndNoteOpensPreset() {
        rule.runOnUiThread {
            rule.activity.setContent { PembayaranHutangScreen(initialNoTrx = "BL-250110-0002", initialSupplier = "S001", onClose = {}) }
        }
        tunggu("PT Sumber Makmur")
        tunggu("BL-250110-0002")
        tunggu("Sisa Faktur: 2.500.000")
    }
}
