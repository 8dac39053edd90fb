/*
 * Runs the debt and receivable repositories from RepositorySwitcher against the seeded shared
 * database. A supplier payment must lower both the purchase note's remaining amount and the
 * supplier's balance, and it is marked synced only once the upload reaches pusat. Deleting it must
 * give the amount back, and undeleting must take it again. The receivable history query is checked
 * for its date bounds, its deleted filter, paging and word search.
 */
package snr.keikopos.shared.repository

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.transaksi.diPusat
import snr.keikopos.models.HutangModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.util.polaLikeKata

@RunWith(RobolectricTestRunner::class)
class HutangPiutangRepositoryTest {
    private val db get() = DatabaseHelper.database
    /**
     * Builds a new switcher on each access, while the database stays the shared
     * DatabaseHelper.database.
     */
    private val switcher get() = RepositorySwitcher(db)

    @Test fun paymentLowersNoteAndSaldoReachesPusatAndDeleteGivesTheDebtBack() = runBlocking {
        val sisa = suspend { db.beliHeadDao().selectByIds(listOf("B001")).single().sisaFaktur!! }
        val saldo = suspend { db.supplierDao().selectByKode("S001")!!.saldo!! }
        val (sisa0, saldo0) = sisa() to saldo()
        val repo = switcher.getHutangRepository()
        repo.saveTransaction(HutangModel("H-T1", "BH-T1", "2025-03-01 10:00:00", "S001", "PT Sumber Makmur", "B001", bayar = 1_000.0))
        assertEquals(sisa0 - 1_000, sisa(), 0.0)
        assertEquals(saldo0 - 1_000, saldo(), 0.0)
        // A new payment starts with syncFlag 0 and changes to 1 only after uploadUnsynced.
        assertEquals(0, db.hutangDao().selectById("H-T1")!!.syncFlag)

        repo.uploadUnsynced()
        assertTrue(diPusat("pembayaran_hutang", "H-T1"))
        assertEquals(1, db.hutangDao().selectById("H-T1")!!.syncFlag)

        repo.deleteTransaction("H-T1")
        // A second delete must not give the 1.000 back twice, so the values return exactly to
        // where they started.
        repo.deleteTransaction("H-T1")
        assertEquals(sisa0, sisa(), 0.0)
        assertEquals(saldo0, saldo(), 0.0)
        repo.undeleteTransaction("H-T1")
        // Undelete applies the payment again, so the note is 1.000 lower once more.
        assertEquals(sisa0 - 1_000, sisa(), 0.0)
    }

    @Test fun historyFiltersInclusiveDatesWordsAndDeletedWithPaging() = runBlocking {
        val repo = switcher.getPiutangRepository()
        repo.saveTransaction(PiutangModel("P-R1", "TP-R1", "2024-06-01 23:59:59", "C003", "Ibu Ani", bayar = 10.0))
        repo.saveTransaction(PiutangModel("P-R2", "TP-R2", "2024-06-02 00:00:00", "C003", "Ibu Ani", bayar = 20.0, keterangan = "titipan kopi susu"))
        repo.deleteTransaction("P-R2")
        // The end date covers the whole day, so 23:59:59 on 2024-06-01 is included, while the
        // deleted P-R2 is left out.
        assertEquals(listOf("P-R1"), repo.getRecentPiutang(1, 10, "", "2024-06-01", "2024-06-01", false).items.map { it.id })
        assertEquals(1, repo.getRecentPiutang(1, 10, "", "2024-06-01", "2024-06-02", false).totalCount)
        // With one item per page, 2 matching rows give 2 pages, and the first page holds P-R2, the
        // later one.
        with(repo.getRecentPiutang(1, 1, "", "2024-06-01", "2024-06-02", true)) {
            assertEquals(2, totalCount)
            assertEquals(2, totalPages)
            assertEquals(listOf("P-R2"), items.map { it.id })
        }
        // polaLikeKata turns the words into the search pattern given to the query, and null dates
        // remove the date bounds.
        assertEquals(listOf("P-R2"), repo.getRecentPiutang(1, 10, "kopi susu".polaLikeKata(), null, null, true).items.map { it.id })
    }
}
