package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Item master: one row per kode, which is the primary key.
 */
@Entity(tableName = "barang")
data class BarangEntity(
    @PrimaryKey val kode: String,
    val nama: String,
)

/** One stock unit (e.g. a roll of cloth) with its own barcode, stock and hpp. */
@Entity(tableName = "unit")
data class UnitEntity(
    @PrimaryKey val id: String,
    val barcode: String?,
    val nama: String?,
    val stok: Double,
    val hpp: Double,
    val kodeProduksi: String? = null,
)
