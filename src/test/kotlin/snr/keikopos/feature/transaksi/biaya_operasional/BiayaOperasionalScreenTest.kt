/*
 * Drives the Biaya Operasional screen through MainActivity and checks the outcome in the
 * repository that RepositorySwitcher hands out. One test records an expense, first hitting the
 * missing-jenis and zero-amount checks, then saving a card payment and seeing the form reset. A
 * wide-layout test seeds rows and walks the history's saved grid layout, custom dates, search,
 * page size, paging and deleted rows. The last checks that delete and restore only go through
 * after supervisor authorisation. Waits poll the UI or the database instead of sleeping for a
 * fixed time.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import snr.keikopos.MainActivity
import snr.keikopos.data.AppSettingService
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils

@RunWith(RobolectricTestRunner::class)
class BiayaOperasionalScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Taken from Koin's global context, the same container the app resolves RepositorySwitcher
     * from.
     */
    private val repo = GlobalContext.get().get<RepositorySwitcher>().biayaOperasionalRepository
    /**
     * First page of up to 50 rows, no date bounds; cari is passed unchanged, so callers supply
     * their own LIKE pattern such as "%layar-uji%".
     */
    private fun riwayat(cari: String, hapus: Boolean) = runBlocking { repo.getPagedHistory(cari, 1, 50, null, null, hapus).items }
    private fun ada(teks: String) = rule.onAllNodesWithText(teks).fetchSemanticsNodes().isNotEmpty()
    private fun lihat(teks: String) = rule.waitUntil(10_000) { ada(teks) }
    private fun klik(teks: String) = rule.onNodeWithText(teks).performScrollTo().performClick()
    /**
     * Opens the dropdown, waits until the option is composed, then picks it.
     */
    private fun pilih(kolom: String, opsi: String) { klik(kolom); lihat(opsi); rule.onNodeWithText(opsi).performClick() }
    private fun buka() { rule.onNodeWithText("Biaya Operasional").performClick(); lihat("Simpan") }

    @OptIn(ExperimentalTestApi::class)
    @Test fun recordExpenseWarnsWithoutJenisOrAmountThenSavesCardPaymentAndResetsForm() {
        buka()
        klik("Simpan")
        lihat("Pilih Jenis Biaya terlebih dahulu")
        pilih("Jenis Biaya", "B01 - Listrik & Air")
        klik("Simpan")
        lihat("Jumlah harus lebih besar dari 0")
        // Both failed saves must leave the table empty, deleted rows included.
        assertTrue(riwayat("", true).isEmpty())

        rule.onNodeWithText("Jumlah").performTextInput("15000")
        rule.onNodeWithContentDescription("Non-Tunai (Kartu/Transfer)").performClick()
        pilih("Bank", "1202 - Bank Mandiri")
        rule.onNodeWithText("Keterangan").performTextInput("layar-uji")
        klik("Simpan")
        tunggu { riwayat("%layar-uji%", true).isNotEmpty() }
        val row = riwayat("%layar-uji%", true).single()
        assertTrue(row.noTrx!!.startsWith("BO-"))
        // Card payment: tunai 0 and nonTunai the full 15000, with the chosen bank code 1202.
        assertEquals(listOf("B01", "Listrik & Air", 15000.0, 0.0, 15000.0, "1202"),
            listOf(row.kodeBiaya, row.namaBiaya, row.jumlah, row.tunai, row.nonTunai, row.bank))
        lihat("Transaksi berhasil disimpan")
        // After a save the form must clear: keterangan, the amount as shown with grouping
        // ("15.000") and the chosen jenis all disappear.
        rule.waitUntil(10_000) { !ada("layar-uji") && !ada("15.000") && !ada("B01 - Listrik & Air") }

        rule.onNodeWithContentDescription("Riwayat").performClick()
        lihat(row.noTrx!!)
        rule.onNodeWithText("Listrik & Air").assertExists()
        // The saved number appears on exactly one node, so the history lists the row once.
        assertEquals(1, rule.onAllNodesWithText(row.noTrx!!).fetchSemanticsNodes().size)

        // Escape pressed inside a field still leaves the screen and returns to the Transaksi menu.
        rule.onNodeWithText("Keterangan").performClick().performKeyInput { pressKey(Key.Escape) }
        lihat("Transaksi")
    }

    /**
     * A landscape 1280 × 800 dp screen, so the history is laid out as the wide grid.
     */
    @Config(qualifiers = "w1280dp-h800dp-land")
    @Test fun wideHistoryUsesSavedGridLayoutAndFiltersSearchesPagesAndShowsDeleted() {
        runBlocking {
            // Eleven "kopi" rows on 2021-03-01 (BO-K00 to BO-K10), a deleted "kopi" row and a
            // "teh" row on 2021-03-02, and BO-NOW dated now.
            repeat(11) { i -> repo.saveTransaction(BiayaOperasionalModel("k$i", "BO-K%02d".format(i), "2021-03-01 10:%02d:00".format(i), 10.0, 10.0, 0.0, keterangan = "kopi")) }
            repo.saveTransaction(BiayaOperasionalModel("d", "BO-D", "2021-03-02 10:00:00", 5.0, 5.0, 0.0, keterangan = "kopi", isDeleted = true))
            repo.saveTransaction(BiayaOperasionalModel("t", "BO-T", "2021-03-02 11:00:00", 7.0, 7.0, 0.0, keterangan = "teh"))
            repo.saveTransaction(BiayaOperasionalModel("n", "BO-NOW", DateTimeUtils.getCurrentDateTimeString(), 9.0, 9.0, 0.0, keterangan = "kopi"))
        }
        // A saved column layout for this screen; the test expects the Bank column header to appear
        // once the history opens.
        AppSettingService().setItem("desktop_grid_layout_biaya_operasional", "kolom=bank:1;urut=")
        buka()
        rule.onNodeWithContentDescription("Riwayat").performClick()
        lihat("BO-NOW")
        rule.onNodeWithText("Bank").assertExists()
        // The history opens without the 2021 rows; only BO-NOW, dated now, is listed.
        assertTrue(!ada("BO-K00"))

        klik("Custom")
        rule.onNodeWithText("Dari").performTextInput("20210301")
        rule.onNodeWithText("Sampai").performTextInput("20210302")
        lihat("BO-T")
        rule.onNodeWithText("Cari").performTextInput("kopi")
        // The 2021-03-01..02 range with "kopi" leaves the eleven BO-K rows: teh fails the search,
        // BO-NOW is outside the range and BO-D is deleted.
        rule.waitUntil(10_000) { !ada("BO-T") && ada("1–11 dari 11") }
        rule.onNodeWithText("100 / hal").performClick()
        rule.onNodeWithText("10 / hal").performClick()
        lihat("1–10 dari 11")
        rule.onNodeWithContentDescription("Halaman berikutnya").performClick()
        // With 10 per page, 11 rows split into 10 and 1, and BO-K00 lands on page two.
        lihat("11–11 dari 11")
        lihat("BO-K00")

        rule.onNodeWithContentDescription("Tampilkan yang dihapus").performClick()
        // Showing deleted rows adds BO-D, so the count becomes 12 and the range goes back to 1–10;
        // deleted rows offer Pulihkan.
        lihat("1–10 dari 12")
        lihat("BO-D")
        rule.onNodeWithContentDescription("Pulihkan").assertExists()
    }

    /**
     * Batal closes the authorisation dialog, which lists the seeded supervisor, with nothing
     * changed; a wrong password shows "Password salah" and keeps the row; "spv123" deletes it.
     * Restoring needs the same authorisation before the row counts as active again.
     */
    @Test fun deleteAndRestoreAskSupervisorWrongPasswordOrCloseChangesNothing() {
        runBlocking { repo.saveTransaction(BiayaOperasionalModel("a1", "BO-A1", DateTimeUtils.getCurrentDateTimeString(), 50.0, 50.0, 0.0, keterangan = "otorisasi")) }
        buka()
        rule.onNodeWithContentDescription("Riwayat").performClick()
        lihat("BO-A1")
        rule.onNodeWithContentDescription("Hapus").performScrollTo().performClick()
        lihat("Otorisasi Supervisor")
        rule.onNodeWithText("Sari Supervisor").assertExists()
        rule.onNodeWithText("Batal").performClick()
        rule.waitUntil(10_000) { !ada("Otorisasi Supervisor") }

        rule.onNodeWithContentDescription("Hapus").performClick()
        lihat("Otorisasi Supervisor")
        rule.onNodeWithText("Password").performTextInput("salah")
        rule.onNodeWithText("Otorisasi").performClick()
        lihat("Password salah")
        // false hides deleted rows, so one active match proves the wrong password deleted nothing.
        assertEquals(1, riwayat("%otorisasi%", false).size)
        rule.onNodeWithText("Password").performTextReplacement("spv123")
        rule.onNodeWithText("Otorisasi").performClick()
        tunggu { riwayat("%otorisasi%", false).isEmpty() }
        lihat("Tidak ada data histori")

        rule.onNodeWithContentDescription("Tampilkan yang dihapus").performScrollTo().performClick()
        lihat("BO-A1")
        rule.onNodeWithContentDescription("Pulihkan").performScrollTo().performClick()
        lihat("Otorisasi Supervisor")
        rule.onNodeWithText("Password").performTextInput("spv123")
        rule.onNodeWithText("Otorisasi").performClick()
        tunggu { riwayat("%otorisasi%", false).size == 1 }
    }
}
