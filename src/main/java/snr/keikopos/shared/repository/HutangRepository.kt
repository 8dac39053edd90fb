package snr.keikopos.shared.repository

import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.BeliHeadDao
import snr.keikopos.db.dao.SupplierDao
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.stubs.PusatServer
import snr.keikopos.util.PagedResult
import snr.keikopos.util.polaLikeKata

/** Payments of supplier debt. */
class HutangRepository(private val db: KeikoDatabase) : UnsyncedUpload {
    /**
     * A getter, so each use asks db for the DAO again instead of holding one.
     */
    private val dao get() = db.hutangDao()

    /** The supplier's purchase notes with something still owed, oldest first. */
    suspend fun getUnpaidInvoices(supplierKode: String): List<BeliHeadModel> = db.beliHeadDao().selectBelumLunas(supplierKode)

    /** Stores [trx]; the debt it pays (its purchase note's sisa and the supplier's saldo) drops by its amount. */
    suspend fun saveTransaction(trx: HutangModel) = db.withTransaction {
        // syncFlag 0 queues the row for uploadUnsynced, even when an id that was already synced is
        // saved again.
        dao.upsert(trx.copy(syncFlag = 0))
        // Runs in the same transaction as the upsert, so the payment and the debt change together
        // or not at all.
        kurangiHutang(trx, trx.bayar ?: 0.0)
    }

    suspend fun deleteTransaction(id: String) = setDeleted(id, true)

    suspend fun undeleteTransaction(id: String) = setDeleted(id, false)

    /** A deleted payment gives its amount back to the debt it paid; a restored one takes it again. */
    private suspend fun setDeleted(id: String, dihapus: Boolean) = db.withTransaction {
        val trx = dao.selectById(id)
        // Only a real state change moves the debt, so deleting twice does not give the amount back
        // twice.
        if (trx != null && trx.isDeleted != dihapus) {
            dao.setDeleted(id, dihapus)
            // Example: deleting a bayar of 50000 passes -50000, which raises both sisa and saldo
            // by 50000.
            kurangiHutang(trx, if (dihapus) -(trx.bayar ?: 0.0) else trx.bayar ?: 0.0)
        }
    }

    private suspend fun kurangiHutang(trx: HutangModel, jumlah: Double) {
        // A null beliId or supplier skips that side only; the other side is still adjusted.
        trx.beliId?.let { db.beliHeadDao().kurangiSisa(it, jumlah) }
        trx.supplier?.let { db.supplierDao().kurangiSaldo(it, jumlah) }
    }

    /** Sends each payment not yet synced to the central server, then marks it synced. */
    override suspend fun uploadUnsynced() = withContext(Dispatchers.IO) {
        dao.selectBelumSync().forEach { row ->
            PusatServer.terima("pembayaran_hutang", row.id, row.toString())
            // The row is marked after it is sent. A throw stops the loop and leaves this row and
            // later ones for the next sync.
            dao.tandaiSync(row.id)
        }
    }

    /** One page (from 1) of payments, latest first; [pola] a LIKE pattern or "" for all, dates "yyyy-MM-dd" inclusive. */
    suspend fun getRecentHutang(
        page: Int,
        pageSize: Int,
        pola: String,
        dari: String?,
        sampai: String?,
        tampilkanDihapus: Boolean,
    ): PagedResult<HutangModel> {
        val total = dao.countRiwayat(pola, dari, sampai, tampilkanDihapus)
        // Page 0 or below is read as page 1. Page 2 of 25 skips 25 rows.
        val items = dao.selectRiwayat(pola, dari, sampai, tampilkanDihapus, pageSize, (page - 1).coerceAtLeast(0) * pageSize)
        return PagedResult(items, total, jumlahHalaman(total, pageSize))
    }
}

class BeliRepository(private val dao: BeliHeadDao) {
    suspend fun getHeadsByIds(ids: List<String>): List<BeliHeadModel> = if (ids.isEmpty()) emptyList() else dao.selectByIds(ids)
}

class SupplierRepository(private val dao: SupplierDao) {
    suspend fun getByKode(kode: String): SupplierModel? = dao.selectByKode(kode)

    /** Suppliers whose code or name holds the words of [kata]; all when blank. */
    suspend fun cari(kata: String): List<SupplierModel> = dao.cari(if (kata.isBlank()) "%" else kata.polaLikeKata())
}
