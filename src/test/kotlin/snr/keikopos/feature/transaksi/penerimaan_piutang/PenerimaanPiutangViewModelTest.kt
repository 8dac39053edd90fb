/*
 * Builds PenerimaanPiutangViewModel directly over the database and the shared SessionManager, then
 * checks customer scanning and receipt saving against Room rows. vm() waits until a TP- number and
 * the bank list are both loaded, so every test starts from a ready form. Invoice remainders are
 * read straight from jualHeadDao to compare them before and after a save.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.shared.repository.RepositorySwitcher

@RunWith(RobolectricTestRunner::class)
class PenerimaanPiutangViewModelTest {
    private val db get() = DatabaseHelper.database
    private fun sisa(id: String) = runBlocking { db.jualHeadDao().selectByIds(listOf(id)).single().sisaFaktur!! }

    private fun vm() = PenerimaanPiutangViewModel(RepositorySwitcher(db), SessionManager.getInstance()).also { vm ->
        tunggu { vm.state.piutangTrx.noTrx.startsWith("TP-") && vm.availableBanks.isNotEmpty() }
    }

    @Test fun scannedCodeSelectsTheCustomerAndAnUnknownCodeSaysSo() {
        val vm = vm()
        vm.onCustomerKodeScan("ZZZ9")
        tunggu { vm.state.toastMessage != null }
        assertEquals("Customer dengan kode \"ZZZ9\" tidak ditemukan", vm.state.toastMessage)
        // The spaces around C002 do not stop the lookup, and C002's only unpaid invoice is J003.
        vm.onCustomerKodeScan(" C002 ")
        tunggu { vm.state.selectedCustomer?.kode == "C002" && vm.state.listFaktur.isNotEmpty() }
        assertEquals(listOf("J003"), vm.state.listFaktur.map { it.id })
    }

    @Test fun bgReceiptCreatesAnIncomingGiroAndANoteChangedMeanwhileIsRefused() {
        val vm = vm()
        val c001 = runBlocking { db.customerDao().selectByKode("C001")!! }
        vm.onCustomerSelected(c001)
        // C001 has two unpaid invoices, J001 and J002, and both are used below.
        tunggu { vm.state.listFaktur.size == 2 }
        val j001 = sisa("J001")
        vm.onFakturSelected(vm.state.listFaktur.single { it.id == "J001" })
        vm.onMetodeBayarChange("bg")
        vm.onJumlahChange(300.0)
        vm.onNoBGChange("BG-M1")
        val trx = vm.state.piutangTrx
        // A BG receipt of 300.0 puts 0.0 in tunai.
        assertEquals(0.0, trx.tunai!!, 0.0)
        vm.saveTransaction()
        // A successful save also clears the selected customer, and the test uses that to mark the
        // save as finished.
        tunggu { vm.state.toastMessage == "Transaksi berhasil disimpan" && vm.state.selectedCustomer == null }
        assertEquals(j001 - 300.0, sisa("J001"), 0.0)
        val bg = runBlocking { db.bilyetGiroDao().selectRiwayat() }.single { it.noTrx == trx.noTrx }
        assertEquals(listOf("BG-M1", "BEREDAR", "MASUK", "TERIMA_PIUTANG"), listOf(bg.noBG, bg.status, bg.tipe, bg.sumber))

        vm.onCustomerSelected(c001)
        tunggu { vm.state.listFaktur.isNotEmpty() }
        vm.onFakturSelected(vm.state.listFaktur.single { it.id == "J002" })
        vm.onJumlahChange(100.0)
        // J002 is lowered by 50.0 after its invoice list was loaded, so the form holds a stale
        // remainder. Saving 100.0 against it is refused.
        runBlocking { db.jualHeadDao().kurangiSisa("J002", 50.0) }
        val j002 = sisa("J002")
        vm.saveTransaction()
        tunggu { vm.state.toastMessage?.startsWith("Sisa faktur berubah") == true }
        // The refused save leaves J002 unchanged and writes no piutang row under the form's id.
        assertEquals(j002, sisa("J002"), 0.0)
        assertEquals(null, runBlocking { db.piutangDao().selectById(vm.state.piutangTrx.id) })
    }
}
