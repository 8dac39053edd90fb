package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A user who may sign in; [level] names the hak akses row that holds their permissions. */
@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val userName: String,
    val password: String,
    val level: String?,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val syncFlag: Int = 0,
    /** Comma-separated lokasi codes this user may work in. */
    val lokasiAkses: String? = null,
    val isActive: Int = 1,
)

/** Permissions of one user level, e.g. "Transaksi,Editing". */
@Entity(tableName = "hak_akses")
data class HakAksesEntity(
    @PrimaryKey val level: String,
    val permissions: String,
)

/**
 * Splits on commas, trims each entry and compares case-insensitively: "Transaksi, editing" grants
 * "Editing". The whole entry must match, so "Edit" does not grant "Editing".
 */
fun HakAksesEntity.hasPermission(fitur: String): Boolean =
    permissions.split(",").any { it.trim().equals(fitur, ignoreCase = true) }

@Entity(tableName = "lokasi")
data class LokasiEntity(
    @PrimaryKey val kode: String,
    val nama: String,
)
