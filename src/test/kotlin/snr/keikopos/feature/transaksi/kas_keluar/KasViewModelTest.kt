/*
 * Drives the Kas Keluar and Kas Masuk view models, taken from Koin's global container, against the
 * app database under Robolectric. The tests check refused saves, transaction numbering, editing
 * from history, and deleting under supervisor authorization. Each step changes state through the
 * view model's handlers and then reads vm.state. Work that finishes later is awaited with a tunggu
 * condition before anything is asserted. Deleting opens the auth dialog, and the stored row only
 * changes after confirmAuth is called with the supervisor's password.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.Seed
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.transaksi.diPusat
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.shared.repository.RepositorySwitcher

@RunWith(RobolectricTestRunner::class)
class KasViewModelTest {
    /**
     * Resolved when the test instance is built, so Koin must already be started;
     * GlobalContext.get() throws otherwise.
     */
    private val koin = GlobalContext.get()
    private val repos = koin.get<RepositorySwitcher>()

    @Test fun kasKeluarWarnsSavesNumberedRowUploadsAndEditsFromHistory() {
        // The form's noTrx is filled after construction, so the test waits for it before checking
        // its KK- prefix.
        val vm = koin.get<KasKeluarViewModel>().also { vm -> tunggu { vm.state.kasTrx.noTrx != null } }
        vm.onJumlahChange(25000.0)
        vm.saveTransaction()
        // The first refusal has a valid amount but no account. The second has an account but 0.0.
        // That way each toast is tied to a single rule.
        assertEquals("Pilih Kode Akun terlebih dahulu", vm.state.toastMessage)
        vm.onKodeAkunSelected("6102", "Beban Transport")
        vm.onJumlahChange(0.0)
        vm.saveTransaction()
        assertEquals("Jumlah harus lebih besar dari 0", vm.state.toastMessage)
        vm.onJumlahChange(25000.0)
        vm.onKeteranganChange("bensin-uji")
        val trx = vm.state.kasTrx
        assertTrue(trx.noTrx!!.startsWith("KK-"))
        vm.saveTransaction()
        // A successful save replaces kasTrx with a record that has a different id, so the id
        // change shows the save finished. History must also be loaded before it is filtered below.
        tunggu { vm.state.kasTrx.id != trx.id && vm.state.historyList.isNotEmpty() }
        assertEquals(listOf(trx.id), vm.state.historyList.filter { it.keterangan == "bensin-uji" }.map { it.id })
        // History shows the account as the code and the name joined by " - ", so 6102 with Beban
        // Transport becomes "6102 - Beban Transport".
        assertEquals("6102 - Beban Transport", vm.state.historyList.first { it.id == trx.id }.kodeAkun)
        // diPusat gets the table name kas_keluar and the row id. The edit below starts only once
        // that condition holds.
        tunggu { diPusat("kas_keluar", trx.id) }

        vm.editHistory(vm.state.historyList.first { it.id == trx.id })
        assertEquals(trx.id, vm.state.editingId)
        vm.onJumlahChange(30000.0)
        vm.saveTransaction()
        vm.onSearchTermChange("bensin-uji")
        // The edit is done once editingId is cleared and nothing is saving or loading. loadHistory
        // then rereads the list under the search term.
        tunggu { vm.state.editingId == null && !vm.state.isSaving && !vm.state.isLoading }
        vm.loadHistory()
        tunggu { !vm.state.isLoading }
        // A single row holding 30000.0 shows the edit replaced the 25000.0 row rather than adding
        // a second one, and totalSum follows it.
        assertEquals(listOf(30000.0), vm.state.historyList.map { it.jumlah })
        assertEquals(30000.0, vm.state.totalSum, 0.0)
        vm.editHistory(vm.state.historyList.single())
        vm.cancelEdit()
        assertEquals(null, vm.state.editingId)
    }

    @Test fun kasKeluarDeleteNeedsEditingUserPassword() {
        val vm = koin.get<KasKeluarViewModel>()
        // Written straight through the repository with a fixed id, the KK-X number and a 2021
        // date, so the view model only finds it through the search and date filter below.
        val trx = vm.state.kasTrx.copy(id = "kk-hapus", noTrx = "KK-X", tanggal = "2021-05-05 09:00:00", kodeAkun = "6101 - Beban Listrik", jumlah = 10.0)
        runBlocking { repos.kasKeluarRepository.saveTransaction(trx) }
        vm.onSearchTermChange("KK-X")
        vm.onDateFilterChange("Custom")
        tunggu { vm.state.historyList.size == 1 }
        vm.deleteHistory(trx)
        tunggu { vm.state.authState.showAuthDialog }
        // Only Seed.SUPERVISOR is offered for authorization.
        assertEquals(listOf(Seed.SUPERVISOR), vm.state.authState.allUserList.map { it.userId })
        vm.onAuthPasswordChange("kasir123")
        vm.confirmAuth()
        // kasir123 is refused with an errorMessage in the auth state. The delete toast only
        // follows once spv123 is confirmed.
        assertEquals("Password salah", vm.state.authState.errorMessage)
        vm.onAuthPasswordChange("spv123")
        vm.confirmAuth()
        tunggu { vm.state.toastMessage == "Kas Keluar berhasil dihapus" }
        tunggu { !vm.state.isSaving && !vm.state.isLoading }
        assertTrue(vm.state.historyList.isEmpty())
        vm.onTampilkanYangDihapusChange(true)
        tunggu { !vm.state.isLoading }
        assertTrue(vm.state.historyList.single().isDeleted)
        // The row is kept with isDeleted set and only appears when deleted rows are included. Its
        // 10.0 is left out of totalSum.
        assertEquals(0.0, vm.state.totalSum, 0.0)
    }

    @Test fun kasMasukSavesPickedAkunCodeSyncsAndAuthorizesEditingUsersOfTheLokasi() {
        runBlocking {
            // U8 has lokasiAkses TK1, and U9 is inactive with isActive = 0. Neither may appear in
            // the auth list checked below, which still holds only Seed.SUPERVISOR.
            DatabaseHelper.database.userDao().upsert(UserEntity("U8", "toko", "Tono Toko", "toko123", "SUPERVISOR", lokasiAkses = "TK1"))
            DatabaseHelper.database.userDao().upsert(UserEntity("U9", "lama", "Lala Lama", "lama123", "SUPERVISOR", lokasiAkses = "GD1", isActive = 0))
        }
        val vm = koin.get<KasMasukViewModel>().also { vm -> tunggu { vm.state.kasTrx.noTrx != null } }
        vm.saveTransaction()
        assertEquals("Pilih Kode Akun terlebih dahulu", vm.state.toastMessage)
        vm.onKodeAkunSelected("4101", "Pendapatan Lain-lain")
        vm.saveTransaction()
        assertEquals("Jumlah harus lebih besar dari 0", vm.state.toastMessage)
        vm.onJumlahChange(5000.0)
        val trx = vm.state.kasTrx
        // Kas Masuk numbers start with KM-, where Kas Keluar numbers start with KK-.
        assertTrue(trx.noTrx!!.startsWith("KM-"))
        vm.saveTransaction()
        tunggu { diPusat("kas_masuk", trx.id) && !vm.state.isLoading }

        vm.onSearchTermChange(trx.noTrx!!)
        vm.toggleHistory()
        tunggu { vm.state.historyItems.isNotEmpty() && !vm.state.isLoading }
        val item = vm.state.historyItems.single()
        // Kas Masuk keeps the bare code "4101", not the "code - name" form used by Kas Keluar.
        // historyTotalJumlah is the single 5000.0 row.
        assertEquals("4101" to 5000.0, item.kodeAkun to vm.state.historyTotalJumlah)
        vm.deleteHistory(item)
        tunggu { vm.state.authState.showAuthDialog }
        assertEquals(listOf(Seed.SUPERVISOR), vm.state.authState.allUserList.map { it.userId })
        vm.onAuthUserSelected(vm.state.authState.allUserList.first { it.userId == Seed.SUPERVISOR })
        vm.onAuthPasswordChange("x")
        vm.confirmAuth()
        // The wrong password "x" leaves the row not deleted.
        assertFalse(vm.state.historyItems.single().isDeleted)
        vm.onAuthPasswordChange("spv123")
        vm.confirmAuth()
        tunggu { !vm.state.isSaving }
        assertTrue(vm.state.historyItems.single().isDeleted)
        assertEquals(0.0, vm.state.historyTotalJumlah, 0.0)
        // Once the delete succeeds, kasMasukDao's selectUnsynced returns the deleted row.
        assertTrue(runBlocking { DatabaseHelper.database.kasMasukDao().selectUnsynced() }.any { it.id == trx.id })
    }
}
