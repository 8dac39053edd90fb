package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BatchStockEntity

@Dao
interface BatchStockDao {
    @Upsert
    suspend fun upsert(batch: BatchStockEntity)

    /** First expiring batch with stock left; batches without an expiry date come last. */
    @Query("SELECT * FROM batch_stock WHERE kodeBarang = :kodeBarang AND lokasi = :lokasi AND stok > 0 ORDER BY tglExpired IS NULL, tglExpired ASC LIMIT 1")
    suspend fun selectFefo(kodeBarang: String, lokasi: String): BatchStockEntity?

    @Query("SELECT * FROM batch_stock WHERE kodeBarang = :kodeBarang AND noBatch = :noBatch AND lokasi = :lokasi LIMIT 1")
    suspend fun selectByBarcodeAndBatch(kodeBarang: String, noBatch: String, lokasi: String): BatchStockEntity?

}

/**
 * Return of goods: a sales return (inbound) adds [qty] to the batch, creating it when absent;
 * a purchase return takes [qty] off, never below 0.
 */
suspend fun sesuaikanBatchStokRetur(
    dao: BatchStockDao,
    kodeBarang: String,
    noBatch: String,
    lokasi: String,
    qty: Double,
    isInbound: Boolean,
) {
    // A batch is identified by kodeBarang, noBatch and lokasi together.
    val existing = dao.selectByBarcodeAndBatch(kodeBarang, noBatch, lokasi)
    val now = System.currentTimeMillis()
    if (existing != null) {
        // Example: stok 3 with a purchase return of 5 becomes 0, not -2.
        val stok = if (isInbound) existing.stok + qty else (existing.stok - qty).coerceAtLeast(0.0)
        dao.upsert(existing.copy(stok = stok, updatedAt = now, syncFlag = 0))
    } else if (isInbound) {
        // Example id: "KMJ-01_KP-2501_GD1". With no expiry date, selectFefo picks this batch after
        // every dated one.
        dao.upsert(BatchStockEntity(
            id = "${kodeBarang}_${noBatch}_${lokasi}",
            kodeBarang = kodeBarang, noBatch = noBatch, tglExpired = null, lokasi = lokasi,
            stok = qty, hpp = 0.0, updatedAt = now, syncFlag = 0
        ))
    }
}
