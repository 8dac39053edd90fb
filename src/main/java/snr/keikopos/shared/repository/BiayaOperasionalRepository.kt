package snr.keikopos.shared.repository

import snr.keikopos.db.dao.BiayaOperasionalDao
import snr.keikopos.db.entities.BiayaOperasionalEntity
import snr.keikopos.models.BiayaModel
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.stubs.PusatServer
import snr.keikopos.util.PagedResult

/** Operating expenses in Room; a saved, deleted or restored row waits in [uploadUnsynced] for the pusat. */
class BiayaOperasionalRepository(private val dao: BiayaOperasionalDao) : UnsyncedUpload {
    /**
     * Upsert by id: saving an id that already exists replaces that row rather than adding one.
     */
    suspend fun saveTransaction(trx: BiayaOperasionalModel) = dao.upsert(trx.toEntity())

    /** Page [page] (from 1) of the history; [search] is a LIKE pattern or "", the dates "yyyy-MM-dd" inclusive. */
    suspend fun getPagedHistory(
        search: String, page: Int, pageSize: Int, fromDate: String?, toDate: String?, includeDeleted: Boolean,
    ): PagedResult<BiayaOperasionalModel> {
        val total = dao.count(search, fromDate, toDate, includeDeleted)
        // Offset example: page 3 with pageSize 20 skips 40 rows.
        val items = dao.selectPage(search, fromDate, toDate, includeDeleted, pageSize, (page - 1) * pageSize)
        // Total and page count use the same filters as the items, so the pager matches the list.
        return PagedResult(items.map { it.toModel() }, total, jumlahHalaman(total, pageSize))
    }

    suspend fun softDeleteTransactionById(id: String) = dao.setDeleted(id, 1)

    /**
     * Delete is only soft here: the row stays and is flagged 1.
     */
    suspend fun deleteTransaction(id: String) = softDeleteTransactionById(id)

    suspend fun undeleteTransaction(id: String) = dao.setDeleted(id, 0)

    override suspend fun uploadUnsynced() {
        dao.selectUnsynced().forEach {
            PusatServer.terima("biaya_operasional", it.id, it.toString())
            // The row is marked only after terima returns. A throw leaves it and the rows after it
            // unsynced for the next sync.
            dao.markSynced(it.id)
        }
    }

    /** The biaya master list the jenis biaya is picked from. */
    suspend fun getAllBiaya(): List<BiayaModel> = dao.selectAllBiaya().map { BiayaModel(it.kode, it.nama) }
}

private fun BiayaOperasionalModel.toEntity() = BiayaOperasionalEntity(
    id, noTrx, tanggal, jumlah, tunai, nonTunai, userId, lokasi, kodeBiaya, namaKategori, namaBiaya, kodeAkun,
    bank, keterangan, isDeleted = if (isDeleted) 1 else 0,
)

/**
 * isDeleted is stored as 1 or 0, and only exactly 1 reads back as deleted.
 */
private fun BiayaOperasionalEntity.toModel() = BiayaOperasionalModel(
    id, noTrx, tanggal, jumlah, tunai, nonTunai, userId, lokasi, kodeBiaya, namaKategori, namaBiaya, kodeAkun,
    bank, keterangan, isDeleted = isDeleted == 1,
)
