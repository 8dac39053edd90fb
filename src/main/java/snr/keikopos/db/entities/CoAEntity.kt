package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Chart of accounts: group (its [categoryId] 1 = aktiva) → header → akun. */
@Entity(tableName = "coa_group")
data class CoAGroupEntity(
    @PrimaryKey val id: Int,
    val nama: String,
    val categoryId: Int,
)

@Entity(tableName = "coa_header")
data class CoAHeaderEntity(
    @PrimaryKey val id: Int,
    val groupId: Int,
    val nama: String,
)

@Entity(tableName = "coa_akun")
data class CoAAkunEntity(
    @PrimaryKey val kodeAkun: String,
    val headerId: Int,
    val nama: String,
)
