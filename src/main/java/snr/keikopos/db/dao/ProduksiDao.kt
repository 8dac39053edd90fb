/*
 * Room DAOs for production: work orders (SPK), the partners that receive goods, and the goods sent
 * on each order, all written through upsert.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BahanSpkEntity
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.db.entities.SpkEntity

@Dao
interface SpkDao {
    @Upsert
    suspend fun upsert(spk: SpkEntity)

    /**
     * Looks up an order by its primary key noSpk; returns null when there is none.
     */
    @Query("SELECT * FROM spk WHERE noSpk = :noSpk LIMIT 1")
    suspend fun selectByNoSpk(noSpk: String): SpkEntity?
}

@Dao
interface RekananDao {
    @Upsert
    suspend fun upsert(rekanan: RekananEntity)

    @Query("SELECT * FROM rekanan ORDER BY nama")
    suspend fun selectAll(): List<RekananEntity>
}

@Dao
interface BahanSpkDao {
    @Upsert
    suspend fun upsert(bahan: BahanSpkEntity)

    /**
     * Sorting by noSpk, then id, keeps each order's goods together in a stable order.
     */
    @Query("SELECT * FROM bahan_spk ORDER BY noSpk, id")
    suspend fun selectAll(): List<BahanSpkEntity>
}
