package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One operating-expense transaction; tanggal is "yyyy-MM-dd HH:mm:ss". */
@Entity(tableName = "biaya_operasional")
data class BiayaOperasionalEntity(
    @PrimaryKey val id: String,
    val noTrx: String?,
    val tanggal: String?,
    val jumlah: Double?,
    val tunai: Double?,
    val nonTunai: Double?,
    val userId: String?,
    val lokasi: String?,
    val kodeBiaya: String?,
    val namaKategori: String?,
    val namaBiaya: String?,
    val kodeAkun: String?,
    val bank: String?,
    val keterangan: String?,
    val isDeleted: Int = 0,
    /** 0 = not yet synced. */
    val syncFlag: Int = 0,
)

/** The biaya master list: the jenis biaya an operating expense is recorded under. */
@Entity(tableName = "biaya")
data class BiayaEntity(
    @PrimaryKey val kode: String,
    val nama: String,
)
