package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Chart of accounts, top level: a group of a category (1 = aktiva). */
@Entity(tableName = "akun_group")
data class AkunGroupEntity(
    @PrimaryKey val id: Int,
    val nama: String,
    val categoryId: Int,
)

/** Chart of accounts, middle level: a header inside a group (e.g. "BANK"). */
@Entity(tableName = "akun_header")
data class AkunHeaderEntity(
    @PrimaryKey val id: Int,
    val groupId: Int,
    val nama: String,
)

/** Chart of accounts: one account under a header. */
@Entity(tableName = "akun")
data class AkunEntity(
    @PrimaryKey val kodeAkun: String,
    val headerId: Int,
    val nama: String,
)
