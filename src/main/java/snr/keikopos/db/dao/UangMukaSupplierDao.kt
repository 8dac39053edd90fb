/*
 * Room DAO for supplier down payments. Rows are never removed: softDelete and restore flip
 * isDeleted, stamp rowVersion with nowMs, and reset syncFlag to 0 so the change is synced.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.UangMukaSupplierEntity

@Dao
interface UangMukaSupplierDao {
    @Upsert
    suspend fun upsert(e: UangMukaSupplierEntity)

    /**
     * The caller supplies nowMs as the new rowVersion; the row stays visible in selectRiwayat.
     */
    @Query("UPDATE uang_muka_supplier SET isDeleted = 1, rowVersion = :nowMs, syncFlag = 0 WHERE id = :id")
    suspend fun softDelete(id: String, nowMs: Long)

    @Query("UPDATE uang_muka_supplier SET isDeleted = 0, rowVersion = :nowMs, syncFlag = 0 WHERE id = :id")
    suspend fun restore(id: String, nowMs: Long)

    /** Every down payment, deleted ones too, latest first. */
    @Query("SELECT * FROM uang_muka_supplier ORDER BY tanggal DESC")
    suspend fun selectRiwayat(): List<UangMukaSupplierEntity>
}
