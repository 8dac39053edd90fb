/*
 * Bilyet giro rows: full lists, an upsert and three single-column updates. Each update also stamps
 * the given timestamp and sets isSynced to 0 so the row is sent again. Deleting is soft, and
 * restore clears the flag.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BilyetGiroEntity

@Dao
interface BilyetGiroDao {
    /** Every bilyet giro, deleted ones too (the list marks them DELETED), latest first. */
    @Query("SELECT * FROM bilyet_giro ORDER BY tanggal DESC, noBG")
    suspend fun selectRiwayat(): List<BilyetGiroEntity>

    /**
     * Runs the same query and order as selectRiwayat.
     */
    @Query("SELECT * FROM bilyet_giro ORDER BY tanggal DESC, noBG")
    suspend fun getAll(): List<BilyetGiroEntity>

    @Upsert
    suspend fun upsert(item: BilyetGiroEntity)

    @Query("UPDATE bilyet_giro SET isDeleted = 1, timestamp = :ts, isSynced = 0 WHERE id = :id")
    suspend fun softDelete(id: String, ts: Long)

    @Query("UPDATE bilyet_giro SET isDeleted = 0, timestamp = :ts, isSynced = 0 WHERE id = :id")
    suspend fun restore(id: String, ts: Long)

    @Query("UPDATE bilyet_giro SET status = :status, timestamp = :ts, isSynced = 0 WHERE id = :id")
    suspend fun updateStatus(id: String, status: String, ts: Long)
}
