/*
 * Keeps per-batch stock rows, identified by item code, batch number and location, in step with
 * each kind of stock transaction. Each handler reads the current row through the batch stock DAO,
 * works out a new quantity (and, for purchases and incoming transfers, a weighted-average cost),
 * then writes it back with upsert, a fresh updatedAt and syncFlag 0. Sales and SPK fall back to
 * FEFO selection when no batch is given; the other handlers return early. Every handler catches
 * exceptions, prints them and reports them to AppErrorLog, so the caller never learns whether the
 * write happened.
 */
package snr.keikopos.feature.transaksi.batch

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.sesuaikanBatchStokRetur
import snr.keikopos.db.entities.BatchStockEntity

/**
 * =========================================================================
 * BATCH STOCK SYNC — Sinkronisasi Batch Stock di Setiap Transaksi
 * =========================================================================
 *
 * Jika noBatch kosong → skip (tidak ada batch tracking),
 * kecuali penjualan dan SPK yang memakai batch FEFO.
 * Error dicatat ke log, tidak dilempar ke pemanggil.
 */
object BatchStockSync {

    /**
     * FEFO: Ambil batch terpilih secara otomatis berdasarkan metode FEFO
     */
    suspend fun pickFefo(kodeBarang: String, lokasi: String): BatchStockEntity? {
        val db = DatabaseHelper.database
        return try {
            // A query failure is logged and reported as no batch.
            db.batchStockDao().selectFefo(kodeBarang, lokasi)
        } catch (e: Exception) {
            // Both handling paths run: a print to standard output and a report to AppErrorLog
            // tagged "UI" with the method name. Every handler below repeats this pattern, and the
            // result is null, so an empty result and a failed query look the same to callers.
            println("[BatchSync] Error pickFefo: ${e.message}")
            snr.keikopos.shared.repository.AppErrorLog.lapor("UI", "pickFefo", "[BatchSync] Error pickFefo: ${e.message}", e::class.simpleName)
            null
        }
    }

    /**
     * Dipanggil setelah PEMBELIAN — tambah/update batch stock
     */
    suspend fun onPembelian(
        kodeBarang: String,
        noBatch: String?,
        tglExpired: String?,
        lokasi: String,
        qty: Double,
        hpp: Double
    ) {
        // A null or blank batch number means the purchase is not batch-tracked, so nothing is
        // written and no error is raised.
        if (noBatch.isNullOrBlank()) return
        val db = DatabaseHelper.database
        val dao = db.batchStockDao()
        try {
            val existing = dao.selectByBarcodeAndBatch(kodeBarang, noBatch, lokasi)
            if (existing != null) {
                // Hitung moving average cost
                val totalLama = (existing.stok * existing.hpp)
                val totalBaru = (qty * hpp)
                val stokBaru = existing.stok + qty
                // Weighted-average cost, for example 10 in stock at 1000 plus 5 bought at 1300
                // gives (10000 + 6500) / 15 = 1100. If the new total is zero or negative, cost is
                // set to 0.0 instead of dividing by it.
                val hppBaru = if (stokBaru > 0) (totalLama + totalBaru) / stokBaru else 0.0
                // copy keeps the existing id and tglExpired, so the tglExpired passed for an
                // already known batch is ignored.
                dao.upsert(existing.copy(
                    stok = stokBaru, hpp = hppBaru,
                    updatedAt = System.currentTimeMillis(), syncFlag = 0
                ))
            } else {
                // The id is built as kodeBarang_noBatch_lokasi; onOpname and onTransfer build the
                // same format, so a row created by any of them for the same item, batch and
                // location gets the same id.
                dao.upsert(BatchStockEntity(
                    id = "${kodeBarang}_${noBatch}_${lokasi}",
                    kodeBarang = kodeBarang, noBatch = noBatch,
                    tglExpired = tglExpired, lokasi = lokasi,
                    stok = qty, hpp = hpp,
                    updatedAt = System.currentTimeMillis(), syncFlag = 0
                ))
            }
        } catch (e: Exception) {
            println("[BatchSync] Error onPembelian: ${e.message}")
            snr.keikopos.shared.repository.AppErrorLog.lapor("UI", "onPembelian", "[BatchSync] Error onPembelian: ${e.message}", e::class.simpleName)
        }
    }

    /**
     * Dipanggil setelah PENJUALAN — kurangi batch stock
     */
    suspend fun onPenjualan(
        kodeBarang: String,
        noBatch: String?,
        lokasi: String,
        qty: Double
    ) {
        val db = DatabaseHelper.database
        val dao = db.batchStockDao()
        try {
            // Unlike purchase, return and opname, a blank batch here does not skip: the
            // earliest-expiry batch at the same location is chosen instead.
            val batch = if (!noBatch.isNullOrBlank()) {
                dao.selectByBarcodeAndBatch(kodeBarang, noBatch, lokasi)
            } else {
                // FEFO otomatis
                dao.selectFefo(kodeBarang, lokasi)
            }
            // When no matching batch exists, nothing is written and no error is reported.
            if (batch != null) {
                // Only one batch is reduced, and it never goes below zero: selling 8 from a batch
                // of 5 leaves 0, and the other 3 are not taken from any other batch.
                val stokBaru = (batch.stok - qty).coerceAtLeast(0.0)
                dao.upsert(batch.copy(
                    stok = stokBaru, updatedAt = System.currentTimeMillis(), syncFlag = 0
                ))
            }
        } catch (e: Exception) {
            println("[BatchSync] Error onPenjualan: ${e.message}")
            snr.keikopos.shared.repository.AppErrorLog.lapor("UI", "onPenjualan", "[BatchSync] Error onPenjualan: ${e.message}", e::class.simpleName)
        }
    }

    /**
     * Dipanggil setelah RETUR JUAL — tambah batch stock
     */
    suspend fun onReturJual(
        kodeBarang: String,
        noBatch: String?,
        lokasi: String,
        qty: Double
    ) {
        if (noBatch.isNullOrBlank()) return
        val db = DatabaseHelper.database
        try {
            // Only the direction is chosen here; the quantity change and any handling of a missing
            // row happen inside sesuaikanBatchStokRetur.
            sesuaikanBatchStokRetur(db.batchStockDao(), kodeBarang, noBatch, lokasi, qty, isInbound = true)
        } catch (e: Exception) {
            println("[BatchSync] Error onReturJual: ${e.message}")
            snr.keikopos.shared.repository.AppErrorLog.lapor("UI", "onReturJual", "[BatchSync] Error onReturJual: ${e.message}", e::class.simpleName)
        }
    }

    /**
     * Dipanggil setelah RETUR BELI — kurangi batch stock
     */
    suspend fun onReturBeli(
        kodeBarang: String,
        noBatch: String?,
        lokasi: String,
        qty: Double
    ) {
        if (noBatch.isNullOrBlank()) return
        val db = DatabaseHelper.database
        try {
            // Same shared routine as the sales return, with isInbound = false for stock leaving.
            sesuaikanBatchStokRetur(db.batchStockDao(), kodeBarang, noBatch, lokasi, qty, isInbound = false)
        } catch (e: Exception) {
            println("[BatchSync] Error onReturBeli: ${e.message}")
            snr.keikopos.shared.repository.AppErrorLog.lapor("UI", "onReturBeli", "[BatchSync] Error onReturBeli: ${e.message}", e::class.simpleName)
        }
    }

    /**
     * Dipanggil setelah OPNAME — set batch stock ke nilai fisik
     */
    suspend fun onOpname(
        kodeBarang: String,
        noBatch: String?,
        lokasi: String,
        stokFisik: Double,
        hpp: Double
    ) {
        if (noBatch.isNullOrBlank()) return
        val db = DatabaseHelper.database
        val dao = db.batchStockDao()
        try {
            val existing = dao.selectByBarcodeAndBatch(kodeBarang, noBatch, lokasi)
            if (existing != null) {
                // Opname sets the counted quantity outright rather than adding a difference, and
                // the row's existing hpp is kept; the hpp argument is used only when a new row is
                // created.
                dao.upsert(existing.copy(
                    stok = stokFisik, updatedAt = System.currentTimeMillis(), syncFlag = 0
                ))
            } else {
                // Opname carries no expiry date, so a batch first seen here gets tglExpired null.
                dao.upsert(BatchStockEntity(
                    id = "${kodeBarang}_${noBatch}_${lokasi}",
                    kodeBarang = kodeBarang, noBatch = noBatch, lokasi = lokasi, tglExpired = null,
                    stok = stokFisik, hpp = hpp, updatedAt = System.currentTimeMillis(), syncFlag = 0
                ))
            }
        } catch (e: Exception) {
            println("[BatchSync] Error onOpname: ${e.message}")
            snr.keikopos.shared.repository.AppErrorLog.lapor("UI", "onOpname", "[BatchSync] Error onOpname: ${e.message}", e::class.simpleName)
        }
    }

    /**
     * Dipanggil setelah SPK — kurangi batch stock
     */
    suspend fun onSPK(
        kodeBarang: String,
        noBatch: String?,
        lokasi: String,
        qty: Double
    ) {
        val db = DatabaseHelper.database
        val dao = db.batchStockDao()
        try {
            // Same as onPenjualan: an explicit batch is looked up, otherwise FEFO at the location,
            // with the result clamped at zero.
            val batch = if (!noBatch.isNullOrBlank()) {
                dao.selectByBarcodeAndBatch(kodeBarang, noBatch, lokasi)
            } else {
                dao.selectFefo(kodeBarang, lokasi)
            }
            if (batch != null) {
                val stokBaru = (batch.stok - qty).coerceAtLeast(0.0)
                dao.upsert(batch.copy(
                    stok = stokBaru, updatedAt = System.currentTimeMillis(), syncFlag = 0
                ))
            }
        } catch (e: Exception) {
            println("[BatchSync] Error onSPK: ${e.message}")
            snr.keikopos.shared.repository.AppErrorLog.lapor("UI", "onSPK", "[BatchSync] Error onSPK: ${e.message}", e::class.simpleName)
        }
    }

    /**
     * Dipanggil setelah TRANSFER BARANG — pindahkan batch antar lokasi
     */
    suspend fun onTransfer(
        kodeBarang: String,
        noBatch: String?,
        dariLokasi: String,
        keLokasi: String,
        qty: Double,
        hpp: Double
    ) {
        if (noBatch.isNullOrBlank()) return
        val db = DatabaseHelper.database
        val dao = db.batchStockDao()
        try {
            // Kurangi dari lokasi asal
            val batchAsal = dao.selectByBarcodeAndBatch(kodeBarang, noBatch, dariLokasi)
            // If the batch has no row at the source location, nothing is deducted there, but the
            // destination below is still credited with the full qty.
            if (batchAsal != null) {
                dao.upsert(batchAsal.copy(
                    stok = (batchAsal.stok - qty).coerceAtLeast(0.0),
                    updatedAt = System.currentTimeMillis(), syncFlag = 0
                ))
            }
            // Tambah ke lokasi tujuan
            val batchTujuan = dao.selectByBarcodeAndBatch(kodeBarang, noBatch, keLokasi)
            if (batchTujuan != null) {
                val totalLama = batchTujuan.stok * batchTujuan.hpp
                val totalBaru = qty * hpp
                val stok = batchTujuan.stok + qty
                // The destination cost is averaged with the hpp passed in, not the source row's
                // hpp, for example 4 at 500 plus 6 at 1000 gives (2000 + 6000) / 10 = 800.
                val hppBaru = if (stok > 0) (totalLama + totalBaru) / stok else 0.0
                dao.upsert(batchTujuan.copy(
                    stok = stok, hpp = hppBaru,
                    updatedAt = System.currentTimeMillis(), syncFlag = 0
                ))
            } else {
                // A batch new to the destination is created with tglExpired null, even when the
                // source row has an expiry date.
                dao.upsert(BatchStockEntity(
                    id = "${kodeBarang}_${noBatch}_${keLokasi}",
                    kodeBarang = kodeBarang, noBatch = noBatch, lokasi = keLokasi, tglExpired = null,
                    stok = qty, hpp = hpp, updatedAt = System.currentTimeMillis(), syncFlag = 0
                ))
            }
        } catch (e: Exception) {
            // The source upsert and the destination upsert are separate writes, and an exception
            // from the second one ends up here after the first has already been stored.
            println("[BatchSync] Error onTransfer: ${e.message}")
            snr.keikopos.shared.repository.AppErrorLog.lapor("UI", "onTransfer", "[BatchSync] Error onTransfer: ${e.message}", e::class.simpleName)
        }
    }
}
