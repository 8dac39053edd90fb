/*
 * Writes the chart of accounts in bulk and reads each level as a Room Flow, which emits the
 * current list when collected and again after each change to that table. Groups and headers sort
 * by id, and accounts sort by kodeAkun.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity

/** The chart of accounts: groups, headers and accounts. */
@Dao
interface CoADao {
    @Upsert
    suspend fun upsertGroups(groups: List<AkunGroupEntity>)

    @Upsert
    suspend fun upsertHeaders(headers: List<AkunHeaderEntity>)

    @Upsert
    suspend fun upsertAkun(akun: List<AkunEntity>)

    @Query("SELECT * FROM akun_group ORDER BY id")
    fun selectAllGroups(): Flow<List<AkunGroupEntity>>

    @Query("SELECT * FROM akun_header ORDER BY id")
    fun selectAllHeaders(): Flow<List<AkunHeaderEntity>>

    @Query("SELECT * FROM akun ORDER BY kodeAkun")
    fun selectAllAkun(): Flow<List<AkunEntity>>
}
