package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One cash-out transaction; tanggal is "yyyy-MM-dd HH:mm:ss". */
@Entity(tableName = "kas_keluar")
data class KasKeluarEntity(
    @PrimaryKey val id: String,
    val noTrx: String?,
    val tanggal: String,
    val kodeAkun: String?,
    val jumlah: Double,
    val keterangan: String?,
    val userId: String?,
    val lokasi: String?,
    val isDeleted: Int = 0,
    /** 0 = not yet synced. */
    val syncFlag: Int = 0,
)

/** One cash-in transaction; tanggal is "yyyy-MM-dd HH:mm:ss". */
@Entity(tableName = "kas_masuk")
data class KasMasukEntity(
    @PrimaryKey val id: String,
    val noTrx: String?,
    val tanggal: String,
    val kodeAkun: String?,
    val jumlah: Double,
    val keterangan: String?,
    val userId: String?,
    val lokasi: String?,
    val isDeleted: Int = 0,
    /** 0 = not yet synced. */
    val syncFlag: Int = 0,
)
