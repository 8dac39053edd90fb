package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** An expedisi (freight) company; its name is unique among the live rows. */
@Entity(tableName = "Expedisi")
data class ExpedisiEntity(
    @PrimaryKey val id: String,
    val nama: String,
    val alamat: String?,
    val telepon: String?,
    val email: String?,
    val bank: String?,
    val noRekening: String?,
    val namaRekening: String?,
    val keterangan: String?,
    val rowVersion: Long,
    val isDeleted: Int,
    /** 0 = not yet synced. */
    val syncFlag: Int,
    val serverId: String?,
    val lastSyncAt: Long?,
)

/** A payment of expedisi debt: [jumlah] gross, [pph] withheld at [tarifPph] percent; [noTrx] the purchase note paid. */
@Entity(tableName = "hutang_expedisi")
data class HutangExpedisiEntity(
    @PrimaryKey val id: String,
    val expedisiId: String,
    val tanggal: String,
    val jumlah: Double,
    val pph: Double,
    val tarifPph: Double,
    val metodeBayar: String,
    val noRef: String?,
    val keterangan: String?,
    val noTrx: String?,
    val userId: String?,
    val rowVersion: Long,
    val isDeleted: Int,
    /** 0 = not yet synced. */
    val syncFlag: Int,
    val serverId: String?,
    val lastSyncAt: Long?,
)
