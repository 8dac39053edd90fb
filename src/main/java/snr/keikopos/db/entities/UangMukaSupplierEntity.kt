package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A down payment to a supplier: [jumlah] paid, [sudahDigunakan] used up so far, [sisa] left; [lunas] when used up. */
@Entity(tableName = "uang_muka_supplier")
data class UangMukaSupplierEntity(
    @PrimaryKey val id: String,
    val supplier: String,
    val namaSupplier: String?,
    val tanggal: String,
    val jumlah: Double,
    val metodeBayar: String,
    val noRef: String?,
    val keterangan: String?,
    val sudahDigunakan: Double,
    val sisa: Double,
    val noTrx: String?,
    val lunas: Boolean,
    val userId: String?,
    val rowVersion: Long,
    val isDeleted: Int,
    /** 0 = not yet synced. */
    val syncFlag: Int,
    val serverId: String?,
    val lastSyncAt: Long?,
)
