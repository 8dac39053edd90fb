/*
 * Lookups for the barang and unit tables. Each upsert replaces any row with the same primary key,
 * and each select returns null when no row matches.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.UnitEntity

@Dao
interface BarangDao {
    @Upsert
    suspend fun upsert(barang: BarangEntity)

    @Query("SELECT * FROM barang WHERE kode = :kode LIMIT 1")
    suspend fun selectByKode(kode: String): BarangEntity?
}

@Dao
interface UnitDao {
    @Upsert
    suspend fun upsert(unit: UnitEntity)

    @Query("SELECT * FROM unit WHERE id = :id LIMIT 1")
    suspend fun selectById(id: String): UnitEntity?
}
