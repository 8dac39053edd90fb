package snr.keikopos.shared.repository

import snr.keikopos.db.dao.KasKeluarDao
import snr.keikopos.db.dao.KasMasukDao
import snr.keikopos.db.entities.KasKeluarEntity
import snr.keikopos.db.entities.KasMasukEntity
import snr.keikopos.models.KasKeluarModel
import snr.keikopos.models.KasMasukModel
import snr.keikopos.stubs.PusatServer
import snr.keikopos.util.PagedResult

/** Pages needed for [total] rows, at least 1 so an empty history still has a page. */
internal fun jumlahHalaman(total: Int, pageSize: Int): Int = maxOf(1, (total + pageSize - 1) / pageSize.coerceAtLeast(1))

/** Cash-out transactions in Room; a saved, deleted or restored row waits in [uploadUnsynced] for the pusat. */
class KasKeluarRepository(private val dao: KasKeluarDao) : UnsyncedUpload {
    // isDeleted goes in as 1 or 0; getPagedHistory reads only 1 as deleted.
    suspend fun saveTransaction(trx: KasKeluarModel) = dao.upsert(
        KasKeluarEntity(trx.id, trx.noTrx, trx.tanggal, trx.kodeAkun, trx.jumlah, trx.keterangan, trx.userId, trx.lokasi, if (trx.isDeleted) 1 else 0)
    )

    /** Page [page] (from 1) of the history; [search] is a LIKE pattern or "", the dates "yyyy-MM-dd" inclusive. */
    suspend fun getPagedHistory(
        search: String, page: Int, pageSize: Int, fromDate: String?, toDate: String?, includeDeleted: Boolean,
    ): PagedResult<KasKeluarModel> {
        val total = dao.count(search, fromDate, toDate, includeDeleted)
        // Offset example: page 2 with pageSize 50 skips 50 rows.
        val items = dao.selectPage(search, fromDate, toDate, includeDeleted, pageSize, (page - 1) * pageSize).map {
            KasKeluarModel(it.id, it.noTrx, it.tanggal, it.kodeAkun, it.jumlah, it.keterangan, it.userId, it.lokasi, it.isDeleted == 1)
        }
        // Example: 45 rows at 20 per page gives 3 pages, and 0 rows still gives 1.
        return PagedResult(items, total, jumlahHalaman(total, pageSize))
    }

    /** Soft delete; [userId] is the entry's user as the history passes it, the row keeps its own. */
    suspend fun softDeleteTransaction(id: String, userId: String?) = dao.setDeleted(id, 1)

    // A soft delete, the same as softDeleteTransaction; the row stays in the table.
    suspend fun deleteTransaction(id: String) = dao.setDeleted(id, 1)

    suspend fun undeleteTransaction(id: String, userId: String? = null) = dao.setDeleted(id, 0)

    override suspend fun uploadUnsynced() {
        dao.selectUnsynced().forEach {
            PusatServer.terima("kas_keluar", it.id, it.toString())
            // The row is marked after terima returns, so a throw keeps this row and the rest
            // unsynced for the next run.
            dao.markSynced(it.id)
        }
    }
}

/** Cash-in transactions in Room; a saved, deleted or restored row waits in [uploadUnsynced] for the pusat. */
class KasMasukRepository(private val dao: KasMasukDao) : UnsyncedUpload {
    suspend fun saveTransaction(trx: KasMasukModel) = dao.upsert(
        KasMasukEntity(trx.id, trx.noTrx, trx.tanggal, trx.kodeAkun, trx.jumlah, trx.keterangan, trx.userId, trx.lokasi, if (trx.isDeleted) 1 else 0)
    )

    /** Page [page] (from 1) of the history; [searchTerm] is a LIKE pattern or "", the dates "yyyy-MM-dd" inclusive. */
    suspend fun getPagedHistory(
        searchTerm: String, page: Int, pageSize: Int, startDate: String?, endDate: String?, showDeleted: Boolean,
    ): PagedResult<KasMasukModel> {
        val total = dao.count(searchTerm, startDate, endDate, showDeleted)
        // Offset example: page 4 with pageSize 10 skips 30 rows.
        val items = dao.selectPage(searchTerm, startDate, endDate, showDeleted, pageSize, (page - 1) * pageSize).map {
            KasMasukModel(it.id, it.noTrx, it.tanggal, it.kodeAkun, it.jumlah, it.keterangan, it.userId, it.lokasi, it.isDeleted == 1)
        }
        return PagedResult(items, total, jumlahHalaman(total, pageSize))
    }

    /**
     * Takes the model but acts by its id only; the item's other fields are ignored.
     */
    suspend fun softDeleteTransaction(item: KasMasukModel) = deleteTransaction(item.id)

    suspend fun undeleteTransaction(item: KasMasukModel) = undeleteTransaction(item.id)

    suspend fun deleteTransaction(id: String) = dao.setDeleted(id, 1)

    suspend fun undeleteTransaction(id: String) = dao.setDeleted(id, 0)

    override suspend fun uploadUnsynced() {
        dao.selectUnsynced().forEach {
            PusatServer.terima("kas_masuk", it.id, it.toString())
            // The row is marked only after terima returns. If it throws, this row and the later
            // ones stay queued.
            dao.markSynced(it.id)
        }
    }
}
