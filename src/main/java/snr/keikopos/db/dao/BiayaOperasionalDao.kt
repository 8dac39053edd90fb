/*
 * Reads and writes biaya operasional rows for a paged history with soft delete and a sync flag,
 * plus the biaya master list. selectPage and count share one filter, so counts and pages agree.
 * search goes to LIKE as given, so an empty string disables it and any wildcards must already be
 * in it. setDeleted resets syncFlag to 0 so that selectUnsynced returns the row until markSynced
 * sets the flag to 1.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BiayaEntity
import snr.keikopos.db.entities.BiayaOperasionalEntity

/** History filter: deleted rows only when asked, the LIKE pattern, the inclusive "yyyy-MM-dd" bounds (null = open). */
private const val SARING_BIAYA = "(:includeDeleted OR isDeleted = 0)" +
    " AND (:search = '' OR noTrx LIKE :search OR namaKategori LIKE :search OR namaBiaya LIKE :search OR keterangan LIKE :search)" +
    " AND (:fromDate IS NULL OR substr(tanggal, 1, 10) >= :fromDate) AND (:toDate IS NULL OR substr(tanggal, 1, 10) <= :toDate)"

@Dao
interface BiayaOperasionalDao {
    @Upsert
    suspend fun upsert(row: BiayaOperasionalEntity)

    /**
     * Newest first, with offset counted in rows: limit 20 with offset 40 returns the 41st to 60th
     * matching rows.
     */
    @Query("SELECT * FROM biaya_operasional WHERE $SARING_BIAYA ORDER BY tanggal DESC, noTrx DESC LIMIT :limit OFFSET :offset")
    suspend fun selectPage(search: String, fromDate: String?, toDate: String?, includeDeleted: Boolean, limit: Int, offset: Int): List<BiayaOperasionalEntity>

    @Query("SELECT COUNT(*) FROM biaya_operasional WHERE $SARING_BIAYA")
    suspend fun count(search: String, fromDate: String?, toDate: String?, includeDeleted: Boolean): Int

    @Query("UPDATE biaya_operasional SET isDeleted = :isDeleted, syncFlag = 0 WHERE id = :id")
    suspend fun setDeleted(id: String, isDeleted: Int)

    @Query("SELECT * FROM biaya_operasional WHERE syncFlag = 0")
    suspend fun selectUnsynced(): List<BiayaOperasionalEntity>

    @Query("UPDATE biaya_operasional SET syncFlag = 1 WHERE id = :id")
    suspend fun markSynced(id: String)

    @Upsert
    suspend fun upsertBiaya(biaya: List<BiayaEntity>)

    @Query("SELECT * FROM biaya ORDER BY nama")
    suspend fun selectAllBiaya(): List<BiayaEntity>
}
