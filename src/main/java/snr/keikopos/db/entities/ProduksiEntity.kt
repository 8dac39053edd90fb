package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A work order (SPK) that sends goods to a partner for production; [kodeProduk] names the barang made. */
@Entity(tableName = "spk")
data class SpkEntity(
    @PrimaryKey val noSpk: String,
    val noNota: String?,
    val tglKirim: String?,
    val kodeProduk: String,
    val rekananId: String?,
    val keterangan: String? = null,
)

/** A production partner (rekanan) that receives goods on consignment. */
@Entity(tableName = "rekanan")
data class RekananEntity(
    @PrimaryKey val id: String,
    val nama: String,
    val alamat: String?,
    val telepon: String?,
)

/** One good (bahan) sent on an SPK; [unitId] names the stock unit it was taken from. */
@Entity(tableName = "bahan_spk")
data class BahanSpkEntity(
    @PrimaryKey val id: String,
    val noSpk: String,
    val unitId: String?,
    val kodeBahan: String,
    val satuan: String?,
    val qty: Double,
    val qtyDikirim: Double = 0.0,
    val hargaSerah: Double = 0.0,
)
