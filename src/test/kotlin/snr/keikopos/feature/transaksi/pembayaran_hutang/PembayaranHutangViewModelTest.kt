/*
 * Builds PembayaranHutangViewModel, either directly with a RepositorySwitcher over the database
 * and the shared SessionManager or from Koin with parameters. It then checks the payment rules
 * against Room rows. vmDenganSupplier waits for the BH- number, selects a supplier read from
 * supplierDao and waits for that supplier's notes, so most tests start from a loaded note list.
 * Results are read back through the hutang, beli head and giro DAOs.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.transaksi.diPusat
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.shared.repository.RepositorySwitcher

@RunWith(RobolectricTestRunner::class)
class PembayaranHutangViewModelTest {
    private val db get() = DatabaseHelper.database
    /**
     * Counts the stored payment rows. Comparing the count before and after shows that refusals
     * store nothing.
     */
    private fun jumlahBayar() = runBlocking { db.hutangDao().countRiwayat("", null, null, true) }

    private fun vmDenganSupplier(kode: String) = PembayaranHutangViewModel(RepositorySwitcher(db), SessionManager.getInstance()).also { vm ->
        tunggu { vm.state.hutangTrx.noTrx.startsWith("BH-") }
        // The supplier is read from the database by its code. The !! throws if that seeded code is
        // absent.
        vm.onSupplierSelected(runBlocking { db.supplierDao().selectByKode(kode)!! })
        tunggu { vm.state.listFaktur.isNotEmpty() }
    }

    @Test fun noSupplierZeroOrMoreThanTheNoteOwesIsRefusedAndNothingStored() {
        val sebelum = jumlahBayar()
        // This view model has no supplier, so saving 1,000.0 is refused on the supplier rule
        // alone.
        val kosong = PembayaranHutangViewModel(RepositorySwitcher(db), SessionManager.getInstance())
        kosong.onJumlahChange(1_000.0)
        kosong.saveTransaction()
        assertEquals("Pilih Supplier terlebih dahulu", kosong.state.toastMessage)

        val vm = vmDenganSupplier("S002")
        val faktur = vm.state.listFaktur.first()
        vm.onFakturSelected(faktur)
        // Selecting a note fills bayar with that note's sisaFaktur.
        assertEquals(faktur.sisaFaktur!!, vm.state.hutangTrx.bayar!!, 0.0)
        // One more than the remainder is refused, and so is 0.0. Afterwards the row count still
        // equals the one taken at the start.
        vm.onJumlahChange(faktur.sisaFaktur!! + 1)
        vm.saveTransaction()
        assertEquals("Nominal bayar melebihi saldo!", vm.state.toastMessage)
        vm.onJumlahChange(0.0)
        vm.saveTransaction()
        assertEquals("Nominal bayar harus lebih besar dari 0", vm.state.toastMessage)
        assertEquals(sebelum, jumlahBayar())
    }

    @Test fun bgPaymentLowersTheNoteCreatesAnOutgoingGiroAndReachesPusat() {
        val vm = vmDenganSupplier("S001")
        val faktur = vm.state.listFaktur.single { it.id == "B002" }
        vm.onFakturSelected(faktur)
        vm.onJumlahChange(500.0)
        vm.onMetodeBayarChange("bg")
        vm.onNoBGChange("BG-7788")
        vm.onBankBGChange("BCA")
        vm.onJatuhTempoBGChange("2025-04-01")
        // Captured before saving so its noTrx and id can locate the stored giro and the pusat row
        // afterwards.
        val trx = vm.state.hutangTrx
        vm.saveTransaction()
        tunggu { vm.state.toastMessage == "Transaksi berhasil disimpan" }

        val sisa = runBlocking { db.beliHeadDao().selectByIds(listOf("B002")).single().sisaFaktur!! }
        // The note drops by exactly the 500.0 paid, so a remainder of 2,500,000 would become
        // 2,499,500.
        assertEquals(faktur.sisaFaktur!! - 500.0, sisa, 0.0)
        val bg = runBlocking { db.bilyetGiroDao().selectRiwayat() }.single { it.noTrx == trx.noTrx }
        // The giro starts as BEREDAR with tipe KELUAR and source BAYAR_HUTANG, and its nilai of
        // 500.0 equals the payment.
        assertEquals(listOf("BG-7788", "BEREDAR", "KELUAR", "BAYAR_HUTANG", "2025-04-01"), listOf(bg.noBG, bg.status, bg.tipe, bg.sumber, bg.jatuhTempo))
        assertEquals(500.0, bg.nilai, 0.0)
        tunggu { diPusat("pembayaran_hutang", trx.id) }
    }

    @Test fun koinParametersPresetTheSupplierAndItsNote() {
        // parametersOf passes the note number first and the supplier code second. The view model
        // loads both and sets bayar to the note's remainder.
        val vm = GlobalContext.get().get<PembayaranHutangViewModel> { parametersOf("BL-250110-0002", "S001") }
        tunggu { vm.state.selectedFaktur?.noTrx == "BL-250110-0002" }
        assertEquals("S001", vm.state.selectedSupplier?.kode)
        assertEquals(vm.state.selectedFaktur!!.sisaFaktur!!, vm.state.hutangTrx.bayar!!, 0.0)
    }
}
