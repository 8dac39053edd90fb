package snr.keikopos.shared.repository

import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.CustomerDao
import snr.keikopos.db.dao.JualHeadDao
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.stubs.PusatServer
import snr.keikopos.util.PagedResult
import snr.keikopos.util.polaLikeKata

/** Receipts of customer debt. */
class PiutangRepository(private val db: KeikoDatabase) : UnsyncedUpload {
    private val dao get() = db.piutangDao()

    /** The customer's sales notes with something still owed, oldest first. */
    suspend fun getUnpaidInvoices(customerKode: String): List<JualHeadModel> = db.jualHeadDao().selectBelumLunas(customerKode)

    /** Stores [trx]; the receivable it settles (its sales note's sisa and the customer's saldo) drops by its amount. */
    suspend fun saveTransaction(trx: PiutangModel) = db.withTransaction {
        // syncFlag 0 queues the receipt for upload, even when an id that was already synced is
        // stored again.
        dao.upsert(trx.copy(syncFlag = 0))
        // Inside the same transaction, so the receipt row and the receivable never disagree after
        // a failure.
        kurangiPiutang(trx, trx.bayar ?: 0.0)
    }

    suspend fun deleteTransaction(id: String) = setDeleted(id, true)

    suspend fun undeleteTransaction(id: String) = setDeleted(id, false)

    /** A deleted receipt gives its amount back to the receivable it settled; a restored one takes it again. */
    private suspend fun setDeleted(id: String, dihapus: Boolean) = db.withTransaction {
        val trx = dao.selectById(id)
        // Only a real change of state moves the receivable, so a repeated delete or restore
        // changes nothing.
        if (trx != null && trx.isDeleted != dihapus) {
            dao.setDeleted(id, dihapus)
            // Example: restoring a bayar of 75000 passes +75000, which lowers sisa and saldo by
            // 75000 again.
            kurangiPiutang(trx, if (dihapus) -(trx.bayar ?: 0.0) else trx.bayar ?: 0.0)
        }
    }

    private suspend fun kurangiPiutang(trx: PiutangModel, jumlah: Double) {
        // A null jualId or customer skips that side only; the other side is still adjusted.
        trx.jualId?.let { db.jualHeadDao().kurangiSisa(it, jumlah) }
        trx.customer?.let { db.customerDao().kurangiSaldo(it, jumlah) }
    }

    /** Sends each receipt not yet synced to the central server, then marks it synced. */
    override suspend fun uploadUnsynced() = withContext(Dispatchers.IO) {
        dao.selectBelumSync().forEach { row ->
            PusatServer.terima("penerimaan_piutang", row.id, row.toString())
            // The row is marked after it is sent. A throw ends the loop and leaves this row and
            // later ones for the next sync.
            dao.tandaiSync(row.id)
        }
    }

    /** One page (from 1) of receipts, latest first; [pola] a LIKE pattern or "" for all, dates "yyyy-MM-dd" inclusive. */
    suspend fun getRecentPiutang(
        page: Int,
        pageSize: Int,
        pola: String,
        dari: String?,
        sampai: String?,
        tampilkanDihapus: Boolean,
    ): PagedResult<PiutangModel> {
        val total = dao.countRiwayat(pola, dari, sampai, tampilkanDihapus)
        // Page 0 or below is read as page 1. Page 3 of 20 skips 40 rows.
        val items = dao.selectRiwayat(pola, dari, sampai, tampilkanDihapus, pageSize, (page - 1).coerceAtLeast(0) * pageSize)
        return PagedResult(items, total, jumlahHalaman(total, pageSize))
    }
}

class JualRepository(private val dao: JualHeadDao) {
    suspend fun getHeadsByIds(ids: List<String>): List<JualHeadModel> = if (ids.isEmpty()) emptyList() else dao.selectByIds(ids)
}

class CustomerRepository(private val dao: CustomerDao) {
    suspend fun getByKode(kode: String): CustomerModel? = dao.selectByKode(kode)

    /** Customers whose code or name holds the words of [kata]; all when blank. */
    suspend fun cari(kata: String): List<CustomerModel> = dao.cari(if (kata.isBlank()) "%" else kata.polaLikeKata())
}
