/*
 * Room DAOs for sign-in users, the permission row of each level, and the lokasi list.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.LokasiEntity
import snr.keikopos.db.entities.UserEntity

@Dao
interface UserDao {
    @Upsert
    suspend fun upsert(user: UserEntity)

    /**
     * Leaves out deleted users but keeps inactive ones; selectActive also drops inactive users.
     */
    @Query("SELECT * FROM users WHERE isDeleted = 0 ORDER BY userName")
    suspend fun selectAll(): List<UserEntity>

    @Query("SELECT * FROM users WHERE isDeleted = 0 AND isActive = 1 ORDER BY userName")
    suspend fun selectActive(): List<UserEntity>

    /**
     * Matches the userId column, not the primary key id; a deleted user returns null.
     */
    @Query("SELECT * FROM users WHERE userId = :userId AND isDeleted = 0 LIMIT 1")
    suspend fun selectByUserId(userId: String): UserEntity?
}

@Dao
interface HakAksesDao {
    @Upsert
    suspend fun upsert(hakAkses: HakAksesEntity)

    @Query("SELECT * FROM hak_akses ORDER BY level")
    suspend fun selectAll(): List<HakAksesEntity>

    /**
     * level is the primary key, so at most one row can match.
     */
    @Query("SELECT * FROM hak_akses WHERE level = :level LIMIT 1")
    suspend fun selectByLevel(level: String): HakAksesEntity?
}

@Dao
interface LokasiDao {
    @Upsert
    suspend fun upsert(lokasi: LokasiEntity)

    @Query("SELECT * FROM lokasi ORDER BY kode")
    suspend fun selectAll(): List<LokasiEntity>
}
