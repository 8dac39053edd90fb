/*
 * Checks the biaya operasional view model against the repository that Koin provides, under
 * Robolectric. It covers refused saves and their toasts, a card payment saved with a BO- number
 * and uploaded, the history filters for search, dates, deleted rows and paging, and delete and
 * undelete behind supervisor authorization. The view model is taken at construction and waited on
 * until it holds a transaction number and the bank list, so no test acts on a half-loaded form.
 * Saved rows are read back from the repository through riwayat, not from the view model's own
 * history.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.Seed
import snr.keikopos.feature.transaksi.diPusat
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.shared.repository.RepositorySwitcher

@RunWith(RobolectricTestRunner::class)
class BiayaOperasionalViewModelTest {
    private val koin = GlobalContext.get()
    private val repo = koin.get<RepositorySwitcher>().biayaOperasionalRepository
    /**
     * Without this wait, a save or the bank assertions could run before the view model has
     * numbered its first transaction and loaded the banks.
     */
    private val vm = koin.get<BiayaOperasionalViewModel>().also { vm -> tunggu { vm.state.biayaTrx.noTrx != null && vm.availableBanks.isNotEmpty() } }
    /**
     * Reads page 1 of up to 50 rows with no date bounds. With hapus false a soft-deleted row drops
     * out, which the delete test relies on.
     */
    private fun riwayat(cari: String, hapus: Boolean = true) = runBlocking { repo.getPagedHistory(cari, 1, 50, null, null, hapus).items }

    @Test fun saveWarnsWithoutJenisOrAmountThenSavesNumberedRowAndUploadsIt() {
        vm.onKeteranganChange("listrik-uji")
        vm.saveTransaction()
        // With only a keterangan, the save stops at the missing jenis. The next save has B01
        // chosen but no amount, so it stops at the amount check.
        assertEquals("Pilih Jenis Biaya terlebih dahulu" to ToastLevel.Warning, vm.state.toastMessage to vm.state.toastLevel)
        vm.onBiayaSelected(runBlocking { repo.getAllBiaya() }.first { it.kode == "B01" })
        vm.saveTransaction()
        assertEquals("Jumlah harus lebih besar dari 0", vm.state.toastMessage)
        // Neither refused save wrote a row.
        assertTrue(riwayat("%listrik-uji%").isEmpty())

        assertEquals(listOf("1201 - Bank BCA", "1202 - Bank Mandiri"), vm.availableBanks)
        vm.onJumlahChange(15000.0)
        vm.toggleCardPayment(true)
        // The second bank is picked by its full label, but the stored row keeps only its code,
        // 1202. With card payment the 15 000 lands in nonTunai and tunai stays 0.
        vm.onBankChange(vm.availableBanks[1])
        val trx = vm.state.biayaTrx
        assertTrue(trx.noTrx!!.startsWith("BO-"))
        vm.saveTransaction()
        // The save runs asynchronously. It is done once the form holds a new transaction (a
        // different id) and isSaving is off.
        tunggu { vm.state.biayaTrx.id != trx.id && !vm.state.isSaving }
        assertEquals("Transaksi berhasil disimpan", vm.state.toastMessage)
        // After saving, the form is reset, so the chosen jenis is gone.
        assertEquals(null, vm.state.biayaTrx.kodeBiaya)
        val row = riwayat("%listrik-uji%").single()
        assertEquals(listOf(trx.noTrx, "B01", "1202", 15000.0, 0.0), listOf(row.noTrx, row.kodeBiaya, row.bank, row.nonTunai, row.tunai))
        // Waits until diPusat finds the saved row under biaya_operasional, which is how the upload
        // is checked.
        tunggu { diPusat("biaya_operasional", trx.id) }
    }

    @Test fun historyPagesSearchesDateRangeAndDeletedFilter() = runBlocking {
        // Four rows: H0 on 1 March, H1 late on 2 March and soft-deleted, and H2 on 3 March, all
        // "kopi susu"; H3 on 2 March is "teh".
        listOf("2021-03-01 00:00:00" to 100.0, "2021-03-02 23:59:59" to 200.0, "2021-03-03 08:00:00" to 400.0, "2021-03-02 10:00:00" to 800.0)
            .forEachIndexed { i, (tgl, n) ->
                repo.saveTransaction(BiayaOperasionalModel("h$i", "BO-H$i", tgl, n, n, 0.0, keterangan = if (i < 3) "kopi susu" else "teh", isDeleted = i == 1))
            }
        // The doubled space still finds "kopi susu".
        vm.onSearchTermChange("kopi  susu")
        vm.applyCustomDateRange("2021-03-01", "2021-03-02")
        // The range is set before Custom is chosen. Worked: from 1 to 2 March, H2 is out by date,
        // H3 by text and H1 for being deleted, which leaves only H0.
        vm.onDateFilterChange("Custom")
        tunggu { !vm.state.isLoading }
        assertEquals(listOf("BO-H0"), vm.state.historyList.map { it.noTrx })
        vm.onTampilkanYangDihapusChange(true)
        tunggu { !vm.state.isLoading }
        // With deleted rows shown, H1 joins the list, newest first.
        assertEquals(listOf("BO-H1", "BO-H0"), vm.state.historyList.map { it.noTrx })
        // The total stays 100, H0 alone: H1's 200 is listed but not summed.
        assertEquals(100.0, vm.state.totalSum, 0.0)
        // With no end date H2 comes back. Three rows at two per page make two pages, and page 2
        // holds the oldest, H0.
        vm.onEndDateChange("")
        tunggu { !vm.state.isLoading }
        vm.onPageSizeChange(2)
        tunggu { !vm.state.isLoading }
        assertEquals(listOf(3, 2), listOf(vm.state.totalCount, vm.state.totalPages))
        vm.onPageChange(2)
        tunggu { !vm.state.isLoading }
        assertEquals(listOf("BO-H0"), vm.state.historyList.map { it.noTrx })
    }

    @Test fun deleteAsksAnEditingUserWrongPasswordOrCloseChangesNothingEditingUserPassesAtOnce() {
        // The row is uploaded first. After the delete, finding it among the unsynced rows then
        // shows that the delete itself is waiting to upload.
        runBlocking { repo.saveTransaction(BiayaOperasionalModel("a1", "BO-A1", "2021-01-01 10:00:00", 50.0, keterangan = "otorisasi-uji")); repo.uploadUnsynced() }
        val item = riwayat("%otorisasi-uji%").single()
        vm.deleteHistory(item)
        tunggu { vm.state.authState.showAuthDialog }
        // Only the supervisor is offered for authorization.
        assertEquals(listOf(Seed.SUPERVISOR), vm.state.authState.allUserList.map { it.userId })
        vm.closeAuth()
        // Closing the dialog cancels the delete, and no save is started.
        assertFalse(vm.state.authState.showAuthDialog || vm.state.isSaving)
        vm.deleteHistory(item)
        tunggu { vm.state.authState.showAuthDialog }
        vm.onAuthPasswordChange("salah")
        vm.confirmAuth()
        assertEquals("Password salah", vm.state.authState.errorMessage)
        // A wrong password keeps the dialog open with its error and starts no delete.
        assertTrue(vm.state.authState.showAuthDialog && !vm.state.isSaving)
        vm.onAuthPasswordChange("spv123")
        vm.confirmAuth()
        assertFalse(vm.state.authState.showAuthDialog)
        // With hapus false the now soft-deleted row is hidden.
        tunggu { riwayat("%otorisasi-uji%", hapus = false).isEmpty() }
        assertTrue(runBlocking { DatabaseHelper.database.biayaOperasionalDao().selectUnsynced() }.any { it.id == "a1" })

        // Signed in as the supervisor, undelete needs no dialog and restores the row at once.
        runBlocking { DatabaseHelper.signIn(koin.get<SessionManager>(), Seed.SUPERVISOR) }
        vm.undeleteHistory(item)
        assertFalse(vm.state.authState.showAuthDialog)
        tunggu { riwayat("%otorisasi-uji%", hapus = false).size == 1 }
    }
}
