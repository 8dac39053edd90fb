/*
 * Exercises the Penerimaan Piutang screen inside MainActivity with Compose UI tests under
 * Robolectric. Rows are seeded and read back through the piutang, jual head and giro DAOs. Each
 * test opens the screen with buka, which waits for a TP- number, then picks a customer by F5, by
 * icon or by scanned code, chooses an unpaid invoice and saves. The tests then compare the stored
 * rows and invoice remainders. Text lookups match substrings: tunggu waits up to 10 seconds for
 * any matching node, while teks needs exactly one.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import snr.keikopos.MainActivity
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.transaksi.diPusat
import snr.keikopos.models.PiutangModel
import snr.keikopos.util.DateTimeUtils

/** Each job of Penerimaan Piutang, opened from the menu; the view model's rules are in PenerimaanPiutangViewModelTest. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class PenerimaanPiutangScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val db get() = DatabaseHelper.database
    /**
     * The full current date-time string, used as the date of rows that should fall in today's
     * period.
     */
    private val hariIni = DateTimeUtils.getCurrentDateTimeString()

    private fun ada(t: String) = rule.onAllNodesWithText(t, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun tunggu(t: String) = rule.waitUntil(10_000) { ada(t) }
    private fun teks(t: String): SemanticsNodeInteraction = rule.onNodeWithText(t, substring = true)
    private fun SemanticsNodeInteraction.klik() = performScrollTo().performClick()
    private fun sisa(id: String) = runBlocking { db.jualHeadDao().selectByIds(listOf(id)).single().sisaFaktur!! }
    /**
     * Reads piutang history straight from the DAO, so stored results are checked without going
     * through the screen.
     */
    private fun riwayat() = runBlocking { db.piutangDao().selectRiwayat("", null, null, true, 500, 0) }
    /**
     * Upserts directly, so the invoice is not adjusted. That is why the deletion test lowers J003
     * itself with kurangiSisa.
     */
    private fun simpan(p: PiutangModel) = runBlocking { db.piutangDao().upsert(p) }

    private fun buka() {
        // The menu does not scroll and this entry lies below a narrow screen's edge: clicked through its action.
        rule.onNodeWithText("Penerimaan Piutang").performSemanticsAction(SemanticsActions.OnClick)
        tunggu("TP-")
    }

    private fun pilih(baris: String) {
        tunggu(baris)
        teks(baris).performClick()
        rule.waitForIdle()
    }

    @Test fun openGivesANewNumberTheBanksAndTheHistory() {
        // A stored 5,000 receipt dated now, which is why the history opened below shows Total
        // Data: 1.
        simpan(PiutangModel("p1", "TP-LAMA-0001", hariIni, "C003", "Ibu Ani", bayar = 5_000.0))
        buka()
        rule.onNodeWithText("Non-Tunai").klik()
        rule.onNodeWithText("Bank (EDC)").klik()
        tunggu("1201 - Bank BCA")
        teks("1202 - Bank Mandiri").performClick()
        rule.onNodeWithText("Lihat Histori").klik()
        tunggu("TP-LAMA-0001")
        teks("Total Data: 1").assertExists()
    }

    @Test fun customerByF5FieldOrIconLoadsUnpaidInvoicesToPickOrClear() {
        buka()
        // F5 sent to the root opens the customer search without focusing the field first.
        rule.onRoot().performKeyInput { pressKey(Key.F5) }
        pilih("C003 — Ibu Ani")
        // Once the field itself is clicked, it also opens the search on F5.
        rule.onNodeWithText("Customer (F5)").klik()
        rule.onNodeWithText("Customer (F5)").performKeyInput { pressKey(Key.F5) }
        pilih("C001 — Toko Berkah")
        rule.onNodeWithContentDescription("Cari faktur").klik()
        tunggu("JL-250111-0002")
        // Picking JL-250108-0001 shows its 2.500.000 remainder. Clearing the invoice removes its
        // number from the form.
        teks("JL-250108-0001").performClick()
        tunggu("2.500.000")
        rule.onNodeWithContentDescription("Hapus faktur terpilih").klik()
        teks("JL-250108-0001").assertDoesNotExist()
        rule.onNodeWithContentDescription("Cari Customer").klik()
        // Switching to C002 loads that customer's own invoice, JL-250113-0003.
        pilih("C002 — Warung Sejahtera")
        rule.onNodeWithContentDescription("Cari faktur").klik()
        tunggu("JL-250113-0003")
    }

    @Test fun scannedCodeSelectsTheCustomerAndAnUnknownOneSaysSo() {
        buka()
        fun scan(kode: String) {
            rule.onNodeWithContentDescription("Scan Barcode").klik()
            rule.onNodeWithText("Kode barcode").performTextInput(kode)
            rule.onNodeWithText("Scan").performClick()
        }
        // An unknown code only produces the not-found message, while a known code fills in the
        // customer's name.
        scan("X99")
        tunggu("Customer dengan kode \"X99\" tidak ditemukan")
        scan("C002")
        tunggu("Warung Sejahtera")
    }

    @Test fun receiveStoresLowersTheNoteMakesTheGiroAndARefusalStoresNothing() {
        buka()
        rule.onRoot().performKeyInput { pressKey(Key.F5) }
        pilih("C001 — Toko Berkah")
        rule.onNodeWithContentDescription("Cari faktur").klik()
        pilih("JL-250108-0001")
        // Cleared first so that 300000 replaces whatever the field already holds.
        rule.onNodeWithText("Nominal Bayar").performScrollTo().performTextClearance()
        rule.onNodeWithText("Nominal Bayar").performTextInput("300000")
        rule.onNodeWithText("BG").klik()
        rule.onNodeWithText("No. BG").performScrollTo().performTextInput("BG-77")
        rule.onNodeWithText("Keterangan").performScrollTo().performTextInput("cicilan")
        rule.onNodeWithText("Simpan Transaksi").klik()
        tunggu("Transaksi berhasil disimpan")
        val trx = riwayat().single()
        // Invoice JL-250108-0001 is stored as jualId J001, and the method is stored as lower-case
        // bg.
        assertEquals(listOf("C001", "J001", "bg", "cicilan"), listOf(trx.customer, trx.jualId, trx.metodeBayar, trx.keterangan))
        // J001's 2,500,000 remainder minus the 300,000 received leaves 2,200,000.
        assertEquals(2_200_000.0, sisa("J001"), 0.0)
        val bg = runBlocking { db.bilyetGiroDao().selectRiwayat() }.single { it.noTrx == trx.noTrx }
        // An incoming giro: tipe MASUK from TERIMA_PIUTANG, with nilai equal to the 300,000
        // received.
        assertEquals(listOf("BG-77", 300_000.0, "MASUK", "TERIMA_PIUTANG"), listOf(bg.noBG, bg.nilai, bg.tipe, bg.sumber))
        rule.waitUntil(10_000) { diPusat("penerimaan_piutang", trx.id) }

        // After a save the form no longer has a customer, so saving again is refused and the row
        // count stays at 1.
        rule.onNodeWithText("Simpan Transaksi").klik()
        tunggu("Pilih Customer terlebih dahulu")
        assertEquals(1, riwayat().size)
    }

    @Config(qualifiers = "w1280dp-h800dp-land")
    @Test fun historyFiltersSearchesShowsDeletedPagesSortsAndCounts() {
        (1..101).forEach { simpan(PiutangModel("p$it", "TP-X-%03d".format(it), hariIni, "C001", "Toko Berkah", bayar = it * 1_000.0)) }
        // Above, 101 receipts TP-X-001 to TP-X-101 are dated now, each paying its index times
        // 1,000. TP-DEL is deleted and TP-OLD is from January 2025, so only the 101 are counted by
        // default.
        simpan(PiutangModel("pd", "TP-DEL", hariIni, "C001", "Toko Berkah", bayar = 1.0, isDeleted = true))
        simpan(PiutangModel("po", "TP-OLD", "2025-01-20 10:00:00", "C002", "Warung Sejahtera", bayar = 7_000.0))
        buka()
        tunggu("Total Data: 101")
        teks("TP-X-002").assertDoesNotExist()
        // In the starting order, TP-X-101 is on the first page and TP-X-001 on the second. After
        // the sort direction changes, TP-X-002 comes into view.
        rule.onNodeWithContentDescription("Halaman berikutnya").performClick()
        tunggu("TP-X-001")
        rule.onNodeWithContentDescription("Halaman sebelumnya").performClick()
        tunggu("TP-X-101")
        rule.onNodeWithContentDescription("Urut turun").performClick()
        tunggu("TP-X-002")

        rule.onNodeWithContentDescription("Ikut tampilkan nota", substring = true).performClick()
        // Including deleted rows adds TP-DEL, so 101 becomes 102.
        tunggu("Total Data: 102")

        rule.onNodeWithText("Periode").performClick()
        rule.onNodeWithText("Custom").performClick()
        rule.onNodeWithText("Pilih range").performClick()
        rule.onNodeWithContentDescription("Switch to text input mode").performClick()
        // Text-mode dates are month, day, year, so 01012025 to 01312025 is January 2025, and only
        // TP-OLD falls in it.
        rule.onNodeWithText("Start date").performTextInput("01012025")
        rule.onNodeWithText("End date").performTextInput("01312025")
        rule.onNodeWithText("Pilih").performClick()
        tunggu("TP-OLD")
        teks("Total Data: 1").assertExists()

        rule.onNodeWithText("Periode").performClick()
        rule.onNodeWithText("Hari Ini").performClick()
        // Back on Hari Ini, the search X-077 is applied through the IME action and narrows the 101
        // rows to TP-X-077.
        rule.onNodeWithText("Cari No. Trx / Customer...").performTextInput("X-077")
        rule.onNodeWithText("Cari No. Trx / Customer...").performImeAction()
        rule.waitUntil(10_000) { ada("Total Data: 1") && ada("TP-X-077") }
    }

    @Config(qualifiers = "w1280dp-h800dp-land")
    @Test fun deleteAndRestoreWaitForTheSupervisor() {
        // A 100,000 receipt on J003 is seeded, and the invoice is lowered by hand to match. The
        // checks below show that J003 then has 750,000 left.
        runBlocking { db.piutangDao().upsert(PiutangModel("pj", "TP-J3", hariIni, "C002", "Warung Sejahtera", "J003", bayar = 100_000.0)) }
        runBlocking { db.jualHeadDao().kurangiSisa("J003", 100_000.0) }
        buka()
        tunggu("TP-J3")
        fun otorisasi(password: String) {
            tunggu("Otorisasi Supervisor")
            rule.onNodeWithText("Password").performTextClearance()
            rule.onNodeWithText("Password").performTextInput(password)
            rule.onNodeWithText("Otorisasi").performClick()
        }
        rule.onNodeWithText("Hapus").performClick()
        // A wrong password keeps the row. otorisasi clears the field first, so the next attempt
        // replaces the typed text.
        otorisasi("salah")
        tunggu("Password salah")
        assertEquals(false, riwayat().single().isDeleted)
        otorisasi("spv123")
        tunggu("Berhasil dihapus")
        assertEquals(true, riwayat().single().isDeleted)
        // Deleting gives the 100,000 back to J003, taking it from 750,000 to 850,000. Restoring
        // takes it off again, back to 750,000.
        assertEquals(850_000.0, sisa("J003"), 0.0)

        rule.onNodeWithContentDescription("Ikut tampilkan nota", substring = true).performClick()
        tunggu("Undelete")
        rule.onNodeWithText("Undelete").performClick()
        otorisasi("spv123")
        tunggu("Berhasil dipulihkan")
        assertEquals(false, riwayat().single().isDeleted)
        assertEquals(750_000.0, sisa("J003"), 0.0)
    }
}
