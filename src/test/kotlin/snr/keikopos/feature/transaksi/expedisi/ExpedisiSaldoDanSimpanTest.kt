/*
 * Calls the expedisi screen's load and save actions directly, then checks the holders and the
 * stored rows. Each action is built with its DAO and plain mutableStateOf holders and invoked with
 * a coroutine scope. The first test loads the outstanding debt, then records a payment whose save
 * reloads it. The second saves the form, first with a name already in use, then with the name of a
 * soft-deleted expedisi.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ExpedisiEntity

@RunWith(RobolectricTestRunner::class)
class ExpedisiSaldoDanSimpanTest {
    private val db get() = DatabaseHelper.database

    @Test fun outstandingDebtIsOwedCostsLessPaymentsAndAPaymentLowersIt() = runBlocking {
        val list = mutableStateOf(db.expedisiDao().selectRiwayat())
        val saldo = mutableStateOf(emptyMap<String, Double>())
        // coroutineScope returns only after every coroutine the loader launched has finished, so
        // saldo is filled when loadData returns.
        val loadData: suspend () -> Unit = { coroutineScope { MuatSaldoExpedisi(db.hutangExpedisiDao(), list, saldo)(this) } }
        loadData()
        // E1: purchases owe 150 000 + 75 000, 50 000 paid; E2: 200 000 + 50 000 owed
        assertEquals(-175_000.0, saldo.value["E1"]!!, 0.0)
        assertEquals(-250_000.0, saldo.value["E2"]!!, 0.0)

        val dialog = mutableStateOf<ExpedisiEntity?>(list.value.first { it.id == "E2" })
        // Pairs of note number and label. The label chosen is the first pair's, and the stored
        // noTrx is the number it belongs to.
        val nota = mutableStateOf(listOf("BL-250110-0002" to "BL-250110-0002 · Rp 200.000"))
        SimpanPembayaranExpedisi(2_000.0, 100_000.0, 0.0, db.hutangExpedisiDao(), "E2", loadData,
            mutableStateOf("transfer"), mutableStateOf("TRF-1"), mutableStateOf(""), nota, mutableStateOf(nota.value[0].second), dialog)(this)
        // The save calls loadData. -250 000 plus the 100 000 paid gives -150 000, so the full
        // gross amount counts, PPh included.
        assertEquals(-150_000.0, saldo.value["E2"]!!, 0.0)
        assertEquals(null, dialog.value)
        val bayar = db.hutangExpedisiDao().selectAll().single { it.expedisiId == "E2" }
        // The stored rate of 2.0 matches 2 000 on 100 000. An empty keterangan is kept as null.
        assertEquals(listOf<Any?>(2.0, "BL-250110-0002", null), listOf(bayar.tarifPph, bayar.noTrx, bayar.keterangan))
    }

    @Test fun aRegisteredNameIsRefusedAndADeletedOneIsRevived() = runBlocking {
        val dao = db.expedisiDao()
        val formError = mutableStateOf<String?>(null)
        val showForm = mutableStateOf(true)
        suspend fun simpan(nama: String) = coroutineScope {
            val kosong = { mutableStateOf("") }
            SimpanFormExpedisi(db, dao, {}, mutableStateOf(nama), mutableStateOf(null), kosong(), mutableStateOf("021-1"),
                kosong(), kosong(), kosong(), kosong(), formError, showForm)(this)
        }
        simpan("jne cargo")
        // The name matches regardless of case, and the form stays open showing the error.
        assertEquals("Expedisi \"jne cargo\" sudah terdaftar.", formError.value)
        assertTrue(showForm.value)

        val lama = dao.selectRiwayat().single { it.id == "E3" }
        // softDelete takes the row's current rowVersion.
        dao.softDelete("E3", lama.rowVersion)
        formError.value = null
        simpan("Indah Cargo")
        assertEquals(null, formError.value)
        val baris = dao.selectRiwayat().filter { it.nama == "Indah Cargo" }
        // Saving the deleted row's name reuses E3 instead of adding a row. E3 comes back
        // undeleted, with a higher rowVersion and the new phone number.
        assertEquals(listOf("E3"), baris.map { it.id })
        assertEquals(listOf(0, 1), listOf(baris[0].isDeleted, if (baris[0].rowVersion > lama.rowVersion) 1 else 0))
        assertEquals("021-1", baris[0].telepon)
    }
}
