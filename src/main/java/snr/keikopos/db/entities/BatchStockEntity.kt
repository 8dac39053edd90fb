package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Stock of one batch of an item at one location; id is "kodeBarang_noBatch_lokasi". */
@Entity(tableName = "batch_stock")
data class BatchStockEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String,
    val noBatch: String,
    val tglExpired: String?,
    val lokasi: String,
    val stok: Double,
    val hpp: Double,
    val updatedAt: Long,
    /** 0 = not yet synced. */
    val syncFlag: Int,
)
