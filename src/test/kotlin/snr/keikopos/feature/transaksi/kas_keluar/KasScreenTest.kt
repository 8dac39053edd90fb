/*
 * Drives the kas keluar and kas masuk screens inside MainActivity. It covers refused saves and a
 * numbered save that resets the form and uploads. On a wide screen it covers the desktop-grid
 * history with custom dates, deleted rows, paging, search and edit. It also covers delete and
 * restore behind supervisor authorization. riwayatLebar and hapusPulihkan run the same steps for
 * both screens, given the menu, the texts to wait for, and lambdas that save or read that screen's
 * rows. Rows are read back from the repositories through kk and km: page 1 of up to 100, no date
 * bounds, deleted rows included.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.height
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import snr.keikopos.MainActivity
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.Seed
import snr.keikopos.feature.transaksi.diPusat
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.models.KasKeluarModel
import snr.keikopos.models.KasMasukModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils

@RunWith(RobolectricTestRunner::class)
class KasScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * The repositories are taken from Koin once per test instance.
     */
    private val repos = GlobalContext.get().get<RepositorySwitcher>()

    /**
     * Clicks the single node with that text, and fails if there are several.
     */
    private fun klik(teks: String) = rule.onNodeWithText(teks).performClick()
    /** A button of the form: scrolled into view (the form scrolls on a small screen), then its click action (a toast may lie over it). */
    private fun tombol(teks: String) = rule.onNodeWithText(teks).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
    private fun klikIkon(desk: String) = rule.onNodeWithContentDescription(desk).performClick()
    /** A button of a history row or a list entry, scrolled into view first. */
    private fun klikBaris(desk: String) {
        // Waits for at least one; the lookup after it still needs exactly one such button.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription(desk).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(desk).performScrollTo().performClick()
    }
    /**
     * Only editable nodes match, so a label that also shows as plain text resolves to its field.
     */
    private fun isi(label: String, nilai: String) = rule.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(nilai)
    /** Waits for [teks] shown on screen (not typed in a field). */
    private fun tunggu(teks: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(teks) and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Unlike tunggu, text inside a field counts too, so a reset field must also be cleared.
     */
    private fun hilang(teks: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(teks)).fetchSemanticsNodes().isEmpty() }
    /**
     * Opens the dropdown by its icon's description and scrolls the option into view before
     * clicking it.
     */
    private fun pilih(dropdown: String, opsi: String) { klikIkon(dropdown); rule.onNodeWithText(opsi).performScrollTo().performClick() }

    private fun kk(cari: String) = runBlocking { repos.kasKeluarRepository.getPagedHistory(cari, 1, 100, null, null, true) }.items
    private fun km(cari: String) = runBlocking { repos.kasMasukRepository.getPagedHistory(cari, 1, 100, null, null, true) }.items

    /** Drawn with real text sizes (native graphics), so the paging bar is measured as on a device. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun kasKeluarFromMenuWarnsThenSavesNumberedRowResetsFormAndUploads() {
        klik("Kas Keluar")
        // With nothing chosen, Kode Akun is the first check.
        tombol("Simpan")
        tunggu("Pilih Kode Akun terlebih dahulu")
        pilih("Kode Akun", "6102 - Beban Transport")
        tombol("Simpan")
        tunggu("Jumlah harus lebih besar dari 0")
        // The refused saves wrote nothing.
        assertTrue(kk("%bensin-layar%").isEmpty())
        isi("Jumlah", "25000")
        isi("Keterangan", "bensin-layar")
        tombol("Simpan")
        tunggu("Transaksi berhasil disimpan")
        val row = kk("%bensin-layar%").single()
        assertTrue(row.noTrx!!.startsWith("KK-"))
        // The full label chosen is what is stored as kodeAkun.
        assertEquals("6102 - Beban Transport" to 25000.0, row.kodeAkun to row.jumlah)
        // The form resets: neither the account nor the amount, shown as 25.000, stays on screen.
        hilang("6102 - Beban Transport")
        hilang("25.000")
        // Waits until diPusat finds the row under kas_keluar, which is how the upload is checked.
        tunggu { diPusat("kas_keluar", row.id) }
        klikIkon("Riwayat")
        tunggu(row.noTrx!!)
        // On this phone (w320dp) the paging bar's count stays one line, leaving the list its height.
        val tinggi = { teks: String -> rule.onNodeWithText(teks).getUnclippedBoundsInRoot().height }
        // Equal heights mean the count sits on one line.
        assertEquals(tinggi("1 transaksi"), tinggi("1–1 dari 1"))
        rule.onNodeWithText("bensin-layar").assertExists()
    }

    /** On a wide screen: the desktop grid with its saved layout, filters, paging, edit. */
    private fun riwayatLebar(menu: String, kunci: String, no: String, simpan: (String, String, Double, Boolean) -> Unit, jumlah: (String) -> Double) {
        (1..12).forEach { i -> simpan("$no%02d".format(i), "2021-05-%02d 10:00:00".format(i), 1000.0 * i, i == 12) }
        // lokasi:0 hides that column in the saved layout.
        AppSettingService().setItem("desktop_grid_layout_$kunci", "kolom=user:1,noTrx:1,tanggal:1,kodeAkun:1,jumlah:1,keterangan:1,lokasi:0,status:1;urut=")
        klik(menu)
        klikIkon("Riwayat")
        pilih("Filter periode histori ${menu.lowercase()}", "Custom")
        isi("Dari", "20210501")
        isi("Sampai", "20210531")
        // Worked: May holds 12 rows with the deleted one hidden, so 11, totalling 1 000 × (1 + … +
        // 11) = 66 000.
        tunggu("11 transaksi")
        // The grid is up once Oleh shows.
        tunggu("Oleh")
        rule.onNodeWithText("Total: Rp 66.000").assertExists()
        klikIkon("Tampilkan yang dihapus")
        tunggu("12 transaksi")
        // With deleted rows shown the count is 12, but the total stays 66 000 because the deleted
        // row is not summed.
        rule.onNodeWithText("Total: Rp 66.000").assertExists()
        klik("100 / hal")
        klik("10 / hal")
        // At ten a page, 12 rows fill one page of ten and one of two.
        tunggu("1–10 dari 12")
        klikIkon("Halaman berikutnya")
        tunggu("11–12 dari 12")
        isi("Cari No. Trx / Akun / Keterangan", "${no}03")
        // The search runs only when Tampilkan Data is pressed.
        klikIkon("Tampilkan Data")
        tunggu("1 transaksi")
        klikBaris("Edit")
        tunggu("Edit ${no}03")
        isi("Jumlah", "3500")
        // While editing, the form's button reads Update.
        tombol("Update")
        tunggu("Transaksi berhasil disimpan")
        assertEquals(3500.0, jumlah("${no}03"), 0.0)
        klikIkon("Riwayat")
        // Reopened, the history is still narrowed to the one row.
        tunggu("1 transaksi")
        klikBaris("Edit")
        tombol("Batal")
        hilang("Edit ${no}03")
        // Batal leaves the stored amount at 3 500.
        assertEquals(3500.0, jumlah("${no}03"), 0.0)
    }

    /**
     * Saves through the kas keluar repository and reads the amount back by number.
     */
    @Config(qualifiers = "w1280dp-h800dp-land")
    @Test fun kasKeluarHistoryOnWideScreenFiltersPagesAndEdits() = riwayatLebar("Kas Keluar", "kas_keluar", "KK-R",
        { no, tgl, j, hapus -> runBlocking { repos.kasKeluarRepository.saveTransaction(KasKeluarModel("id-$no", no, tgl, "6101 - Beban Listrik", j, "riwayat", isDeleted = hapus)) } },
        { no -> kk(no).single().jumlah })

    /** The cashier's delete needs a supervisor's password; signed in as supervisor, restore passes at once. */
    private fun hapusPulihkan(menu: String, no: String, pesanHapus: String, pesanPulih: String, terhapus: () -> Boolean) {
        klik(menu)
        klikIkon("Riwayat")
        isi("Cari No. Trx / Akun / Keterangan", no)
        klikIkon("Tampilkan Data")
        tunggu(no)
        klikBaris("Hapus")
        tunggu("Otorisasi Supervisor")
        klik("User")
        // More than one node shows the supervisor's name; the last one is clicked.
        rule.onAllNodesWithText("Sari Supervisor").onLast().performClick()
        // A password that is not the supervisor's is refused.
        isi("Password", "kasir123")
        klik("Otorisasi")
        tunggu("Password salah")
        // The refused password deleted nothing.
        assertEquals(false, terhapus())
        isi("Password", "spv123")
        klik("Otorisasi")
        tunggu(pesanHapus)
        assertEquals(true, terhapus())
        klikIkon("Tampilkan yang dihapus")
        // The deleted row is back in view with its badge.
        tunggu("DELETED")
        // The SessionManager is taken from Koin, picked by signIn's parameter type.
        runBlocking { DatabaseHelper.signIn(GlobalContext.get().get(), Seed.SUPERVISOR) }
        klikBaris("Undelete")
        tunggu(pesanPulih)
        // As supervisor, undelete asks for no authorization.
        rule.onNodeWithText("Otorisasi Supervisor").assertDoesNotExist()
        assertEquals(false, terhapus())
    }

    @Test fun kasKeluarDeleteAndRestoreBehindAuthorization() {
        runBlocking { repos.kasKeluarRepository.saveTransaction(KasKeluarModel("kk-h", "KK-H01", DateTimeUtils.getCurrentDateTimeString(), "6103 - Beban ATK", 7000.0)) }
        // Kas keluar waits for its own messages, which differ from kas masuk's.
        hapusPulihkan("Kas Keluar", "KK-H01", "Kas Keluar berhasil dihapus", "Kas Keluar berhasil dipulihkan") { kk("KK-H01").single().isDeleted }
    }

    @Test fun kasMasukFromMenuTakesTypedKodeAkunWarnsAndSaves() {
        klik("Kas Masuk")
        tombol("Simpan")
        tunggu("Pilih Kode Akun terlebih dahulu")
        isi("Kode Akun", "4101")
        // The IME action confirms the typed code. It is stored as typed, 4101, not as a full
        // label.
        rule.onNode(hasText("Kode Akun") and hasSetTextAction()).performImeAction()
        tombol("Simpan")
        tunggu("Jumlah harus lebih besar dari 0")
        isi("Jumlah", "5000")
        isi("Keterangan", "setor-layar")
        tombol("Simpan")
        tunggu("Transaksi berhasil disimpan")
        val row = km("%setor-layar%").single()
        assertTrue(row.noTrx!!.startsWith("KM-"))
        assertEquals("4101" to 5000.0, row.kodeAkun to row.jumlah)
        // Waits until diPusat finds the row under kas_masuk.
        tunggu { diPusat("kas_masuk", row.id) }
    }

    /**
     * Saves through the kas masuk repository and reads the amount back by number.
     */
    @Config(qualifiers = "w1280dp-h800dp-land")
    @Test fun kasMasukHistoryOnWideScreenFiltersPagesAndEdits() = riwayatLebar("Kas Masuk", "kas_masuk", "KM-R",
        { no, tgl, j, hapus -> runBlocking { repos.kasMasukRepository.saveTransaction(KasMasukModel("id-$no", no, tgl, "4101 - Pendapatan Lain-lain", j, "riwayat", isDeleted = hapus)) } },
        { no -> km(no).single().jumlah })

    @Test fun kasMasukDeleteAndRestoreBehindAuthorization() {
        runBlocking { repos.kasMasukRepository.saveTransaction(KasMasukModel("km-h", "KM-H01", DateTimeUtils.getCurrentDateTimeString(), "4101", 8000.0)) }
        // Kas masuk has its own delete and restore messages.
        hapusPulihkan("Kas Masuk", "KM-H01", "Transaksi dihapus", "Transaksi dikembalikan") { km("KM-H01").single().isDeleted }
    }
}
