package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.CoAAkunEntity
import snr.keikopos.db.entities.CoAGroupEntity
import snr.keikopos.db.entities.CoAHeaderEntity

@Dao
interface CoADao {
    @Upsert
    suspend fun upsertGroup(group: CoAGroupEntity)

    @Upsert
    suspend fun upsertHeader(header: CoAHeaderEntity)

    @Upsert
    suspend fun upsertAkun(akun: CoAAkunEntity)

    @Query("SELECT * FROM coa_group ORDER BY id")
    fun getAllGroups(): Flow<List<CoAGroupEntity>>

    @Query("SELECT * FROM coa_header ORDER BY id")
    fun getAllHeaders(): Flow<List<CoAHeaderEntity>>

    @Query("SELECT * FROM coa_akun ORDER BY kodeAkun")
    fun getAllAkun(): Flow<List<CoAAkunEntity>>
}
