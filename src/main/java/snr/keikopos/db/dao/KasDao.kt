/*
 * Two matching Room DAOs for cash-out and cash-in rows, sharing the SARING_KAS filter. A history
 * screen pages with selectPage and gets its total from count, which uses the same filter.
 * setDeleted clears syncFlag, so deleting or restoring puts the row back in selectUnsynced until
 * markSynced sets the flag to 1.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.KasKeluarEntity
import snr.keikopos.db.entities.KasMasukEntity

/** History filter: deleted rows only when asked, the LIKE pattern, the inclusive "yyyy-MM-dd" bounds (null = open). */
private const val SARING_KAS = "(:includeDeleted OR isDeleted = 0)" +
    " AND (:search = '' OR noTrx LIKE :search OR kodeAkun LIKE :search OR keterangan LIKE :search)" +
    " AND (:fromDate IS NULL OR substr(tanggal, 1, 10) >= :fromDate) AND (:toDate IS NULL OR substr(tanggal, 1, 10) <= :toDate)"

@Dao
interface KasKeluarDao {
    @Upsert
    suspend fun upsert(row: KasKeluarEntity)

    /**
     * tanggal is "yyyy-MM-dd HH:mm:ss", so its text order is time order; noTrx DESC breaks ties
     * between rows with the same timestamp.
     */
    @Query("SELECT * FROM kas_keluar WHERE $SARING_KAS ORDER BY tanggal DESC, noTrx DESC LIMIT :limit OFFSET :offset")
    suspend fun selectPage(search: String, fromDate: String?, toDate: String?, includeDeleted: Boolean, limit: Int, offset: Int): List<KasKeluarEntity>

    /**
     * Same filter as selectPage, so the number of pages is count divided by limit, rounded up.
     */
    @Query("SELECT COUNT(*) FROM kas_keluar WHERE $SARING_KAS")
    suspend fun count(search: String, fromDate: String?, toDate: String?, includeDeleted: Boolean): Int

    /**
     * isDeleted takes an Int here (1 deletes, 0 restores), unlike the Boolean in the hutang and
     * piutang DAOs.
     */
    @Query("UPDATE kas_keluar SET isDeleted = :isDeleted, syncFlag = 0 WHERE id = :id")
    suspend fun setDeleted(id: String, isDeleted: Int)

    @Query("SELECT * FROM kas_keluar WHERE syncFlag = 0")
    suspend fun selectUnsynced(): List<KasKeluarEntity>

    @Query("UPDATE kas_keluar SET syncFlag = 1 WHERE id = :id")
    suspend fun markSynced(id: String)
}

@Dao
interface KasMasukDao {
    @Upsert
    suspend fun upsert(row: KasMasukEntity)

    /**
     * Same query as KasKeluarDao.selectPage, run against kas_masuk.
     */
    @Query("SELECT * FROM kas_masuk WHERE $SARING_KAS ORDER BY tanggal DESC, noTrx DESC LIMIT :limit OFFSET :offset")
    suspend fun selectPage(search: String, fromDate: String?, toDate: String?, includeDeleted: Boolean, limit: Int, offset: Int): List<KasMasukEntity>

    @Query("SELECT COUNT(*) FROM kas_masuk WHERE $SARING_KAS")
    suspend fun count(search: String, fromDate: String?, toDate: String?, includeDeleted: Boolean): Int

    @Query("UPDATE kas_masuk SET isDeleted = :isDeleted, syncFlag = 0 WHERE id = :id")
    suspend fun setDeleted(id: String, isDeleted: Int)

    @Query("SELECT * FROM kas_masuk WHERE syncFlag = 0")
    suspend fun selectUnsynced(): List<KasMasukEntity>

    @Query("UPDATE kas_masuk SET syncFlag = 1 WHERE id = :id")
    suspend fun markSynced(id: String)
}
