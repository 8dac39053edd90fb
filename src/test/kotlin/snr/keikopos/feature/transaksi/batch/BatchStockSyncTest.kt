/*
 * Calls BatchStockSync's stock events directly and reads the resulting rows through the
 * batch-stock DAO. Rows are keyed by item, batch and location, with ids such as "A1_B7_GD1". The
 * tests check that purchases keep a moving-average hpp, that sales without a named batch take the
 * earliest-expiring one with stock (FEFO), that stock is floored at zero, and that returns, opname
 * and transfers adjust the right batch.
 */
package snr.keikopos.feature.transaksi.batch

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BatchStockEntity

@RunWith(RobolectricTestRunner::class)
class BatchStockSyncTest {
    private val dao get() = DatabaseHelper.database.batchStockDao()
    /**
     * runBlocking because the DAO call suspends; location defaults to GD1.
     */
    private fun stok(barang: String, batch: String, lokasi: String = "GD1") =
        runBlocking { dao.selectByBarcodeAndBatch(barang, batch, lokasi) }

    /**
     * Moving average: (10 × 1000 + 5 × 1300) / 15 = 16500 / 15 = 1100; the blank batch " " creates
     * no row.
     */
    @Test fun pembelianKeepsMovingAverageHppAndSkipsBlankBatch() = runBlocking {
        BatchStockSync.onPembelian("A1", "B7", "2027-01-31", "GD1", 10.0, 1000.0)
        BatchStockSync.onPembelian("A1", "B7", "2027-01-31", "GD1", 5.0, 1300.0)
        BatchStockSync.onPembelian("A1", " ", null, "GD1", 3.0, 900.0)
        val b = stok("A1", "B7")!!
        assertEquals("A1_B7_GD1", b.id)
        assertEquals(15.0, b.stok, 0.0)
        assertEquals(1100.0, b.hpp, 1e-9)
        assertNull(stok("A1", " "))
    }

    /**
     * SOON expires first, so a sale without a batch takes 2 from it (5 → 3); LATE gives 8 from 5
     * and stops at 0; the SPK with "" takes SOON's last 3.
     */
    @Test fun penjualanTakesNamedOrFefoBatchNeverBelowZero() = runBlocking {
        BatchStockSync.onPembelian("A2", "LATE", "2028-01-01", "GD1", 5.0, 100.0)
        BatchStockSync.onPembelian("A2", "SOON", "2027-01-01", "GD1", 5.0, 100.0)
        BatchStockSync.onPembelian("A2", "NODATE", null, "GD1", 5.0, 100.0)
        assertEquals("SOON", BatchStockSync.pickFefo("A2", "GD1")!!.noBatch)
        BatchStockSync.onPenjualan("A2", null, "GD1", 2.0)
        assertEquals(3.0, stok("A2", "SOON")!!.stok, 0.0)
        BatchStockSync.onPenjualan("A2", "LATE", "GD1", 8.0)
        assertEquals(0.0, stok("A2", "LATE")!!.stok, 0.0)
        BatchStockSync.onSPK("A2", "", "GD1", 3.0)
        assertEquals(0.0, stok("A2", "SOON")!!.stok, 0.0)
        // with the dated batches empty, FEFO falls to the batch without expiry
        assertEquals("NODATE", BatchStockSync.pickFefo("A2", "GD1")!!.noBatch)
    }

    /**
     * Retur jual adds (4 + 2 = 6); retur beli of 10 floors at 0; a retur on unknown batch NEW
     * creates it at 1. The opname sets stock to 9 but the test expects hpp 500 and the 2027-05-05
     * expiry kept. The transfer moves 4 from GD1 (9 → 5) into TK1, whose hpp becomes (4 × 700 + 4
     * × 500) / 8 = 600.
     */
    @Test fun returOpnameAndTransferAdjustTheBatch() = runBlocking {
        BatchStockSync.onPembelian("A3", "B1", "2027-05-05", "GD1", 4.0, 500.0)
        BatchStockSync.onReturJual("A3", "B1", "GD1", 2.0)
        assertEquals(6.0, stok("A3", "B1")!!.stok, 0.0)
        BatchStockSync.onReturBeli("A3", "B1", "GD1", 10.0)
        assertEquals(0.0, stok("A3", "B1")!!.stok, 0.0)
        BatchStockSync.onReturJual("A3", "NEW", "GD1", 1.0)
        assertEquals(1.0, stok("A3", "NEW")!!.stok, 0.0)
        BatchStockSync.onOpname("A3", "B1", "GD1", 9.0, 777.0)
        assertEquals(BatchStockEntity("A3_B1_GD1", "A3", "B1", "2027-05-05", "GD1", 9.0, 500.0, stok("A3", "B1")!!.updatedAt, 0), stok("A3", "B1"))
        BatchStockSync.onPembelian("A3", "B1", null, "TK1", 4.0, 700.0)
        BatchStockSync.onTransfer("A3", "B1", "GD1", "TK1", 4.0, 500.0)
        assertEquals(5.0, stok("A3", "B1")!!.stok, 0.0)
        assertEquals(8.0, stok("A3", "B1", "TK1")!!.stok, 0.0)
        assertEquals(600.0, stok("A3", "B1", "TK1")!!.hpp, 1e-9)
    }
}
