/*
 * Room DAOs for suppliers, customers, their purchase and sales notes, and the payments and
 * receipts recorded against them. Balances change only through SQL arithmetic: kurangiSaldo lowers
 * a partner's saldo, and kurangiSisa lowers a note's sisaFaktur. Unpaid notes come from
 * selectBelumLunas, oldest first. Hutang and piutang history share a filter string, so a page from
 * selectRiwayat and the total from countRiwayat always agree. Any row with syncFlag 0 is returned
 * by selectBelumSync until tandaiSync sets its flag to 1.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BeliHeadEntity
import snr.keikopos.db.entities.CustomerEntity
import snr.keikopos.db.entities.HutangEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.PiutangEntity
import snr.keikopos.db.entities.SupplierEntity

/**
 * Suppliers are keyed and looked up by kode; cari takes a LIKE pattern that already holds its
 * wildcards.
 */
@Dao
interface SupplierDao {
    @Upsert
    suspend fun upsert(supplier: SupplierEntity)

    @Query("SELECT * FROM supplier WHERE kode = :kode LIMIT 1")
    suspend fun selectByKode(kode: String): SupplierEntity?

    @Query("SELECT * FROM supplier WHERE kode LIKE :pola OR nama LIKE :pola ORDER BY nama")
    suspend fun cari(pola: String): List<SupplierEntity>

    /**
     * COALESCE counts a null saldo as 0, so subtracting 50000 from it leaves -50000. A negative
     * jumlah raises the saldo, and an unknown kode changes no row.
     */
    @Query("UPDATE supplier SET saldo = COALESCE(saldo, 0) - :jumlah WHERE kode = :kode")
    suspend fun kurangiSaldo(kode: String, jumlah: Double)
}

/**
 * Mirrors SupplierDao for customers; here saldo is what the customer owes.
 */
@Dao
interface CustomerDao {
    @Upsert
    suspend fun upsert(customer: CustomerEntity)

    @Query("SELECT * FROM customer WHERE kode = :kode LIMIT 1")
    suspend fun selectByKode(kode: String): CustomerEntity?

    @Query("SELECT * FROM customer WHERE kode LIKE :pola OR nama LIKE :pola ORDER BY nama")
    suspend fun cari(pola: String): List<CustomerEntity>

    @Query("UPDATE customer SET saldo = COALESCE(saldo, 0) - :jumlah WHERE kode = :kode")
    suspend fun kurangiSaldo(kode: String, jumlah: Double)
}

@Dao
interface BeliHeadDao {
    @Upsert
    suspend fun upsert(beli: BeliHeadEntity)

    /**
     * Only live notes with sisaFaktur above 0 are returned; a null sisaFaktur is left out, since
     * NULL > 0 is not true. tanggal is compared as text, oldest first.
     */
    @Query("SELECT * FROM beli_head WHERE supplier = :supplier AND isDeleted = 0 AND sisaFaktur > 0 ORDER BY tanggal")
    suspend fun selectBelumLunas(supplier: String): List<BeliHeadEntity>

    @Query("SELECT * FROM beli_head WHERE id IN (:ids)")
    suspend fun selectByIds(ids: List<String>): List<BeliHeadEntity>

    /**
     * As with saldo, a null sisaFaktur counts as 0; nothing here stops the result from going below
     * 0.
     */
    @Query("UPDATE beli_head SET sisaFaktur = COALESCE(sisaFaktur, 0) - :jumlah WHERE id = :id")
    suspend fun kurangiSisa(id: String, jumlah: Double)

    /** Purchases whose freight cost is owed to an expedisi. */
    @Query("SELECT * FROM beli_head WHERE expedisiId IS NOT NULL AND biayaPerolehanHutang > 0 AND isDeleted = 0 ORDER BY tanggal")
    suspend fun selectBiayaHutangExpedisi(): List<BeliHeadEntity>
}

/**
 * Mirrors BeliHeadDao for sales notes, keyed by customer instead of supplier.
 */
@Dao
interface JualHeadDao {
    @Upsert
    suspend fun upsert(jual: JualHeadEntity)

    @Query("SELECT * FROM jual_head WHERE customer = :customer AND isDeleted = 0 AND sisaFaktur > 0 ORDER BY tanggal")
    suspend fun selectBelumLunas(customer: String): List<JualHeadEntity>

    @Query("SELECT * FROM jual_head WHERE id IN (:ids)")
    suspend fun selectByIds(ids: List<String>): List<JualHeadEntity>

    @Query("UPDATE jual_head SET sisaFaktur = COALESCE(sisaFaktur, 0) - :jumlah WHERE id = :id")
    suspend fun kurangiSisa(id: String, jumlah: Double)
}

/** History filter: LIKE pattern ('' = any), "yyyy-MM-dd" bounds (null = open), deleted rows or not. */
private const val SYARAT_HUTANG = "(:pola = '' OR noTrx LIKE :pola OR supplier LIKE :pola OR namaSupplier LIKE :pola OR keterangan LIKE :pola)" +
    " AND (:dari IS NULL OR substr(tanggal, 1, 10) >= :dari) AND (:sampai IS NULL OR substr(tanggal, 1, 10) <= :sampai)" +
    " AND (:tampilkanDihapus OR isDeleted = 0)"

/**
 * Supplier-debt payments. isDeleted is a Boolean here, which Room stores as 1 or 0.
 */
@Dao
interface HutangDao {
    @Upsert
    suspend fun upsert(hutang: HutangEntity)

    @Query("SELECT * FROM pembayaran_hutang WHERE id = :id LIMIT 1")
    suspend fun selectById(id: String): HutangEntity?

    @Query("SELECT * FROM pembayaran_hutang WHERE $SYARAT_HUTANG ORDER BY tanggal DESC, noTrx DESC LIMIT :limit OFFSET :offset")
    suspend fun selectRiwayat(pola: String, dari: String?, sampai: String?, tampilkanDihapus: Boolean, limit: Int, offset: Int): List<HutangEntity>

    /**
     * Uses the same SYARAT_HUTANG as selectRiwayat, so the count covers exactly the rows that
     * paging walks. With limit 20, offset 40 is the third page.
     */
    @Query("SELECT COUNT(*) FROM pembayaran_hutang WHERE $SYARAT_HUTANG")
    suspend fun countRiwayat(pola: String, dari: String?, sampai: String?, tampilkanDihapus: Boolean): Int

    /**
     * Setting or clearing the flag also resets syncFlag to 0, so a deletion or a restore is picked
     * up by selectBelumSync.
     */
    @Query("UPDATE pembayaran_hutang SET isDeleted = :dihapus, syncFlag = 0 WHERE id = :id")
    suspend fun setDeleted(id: String, dihapus: Boolean)

    @Query("SELECT * FROM pembayaran_hutang WHERE syncFlag = 0")
    suspend fun selectBelumSync(): List<HutangEntity>

    /**
     * Call this only once the row returned by selectBelumSync has been handled; until then the row
     * keeps being returned.
     */
    @Query("UPDATE pembayaran_hutang SET syncFlag = 1 WHERE id = :id")
    suspend fun tandaiSync(id: String)
}

/**
 * Same shape as SYARAT_HUTANG, but it searches the customer columns. An empty pola matches every
 * row, and the date bounds compare the first 10 characters of tanggal, both ends inclusive.
 */
private const val SYARAT_PIUTANG = "(:pola = '' OR noTrx LIKE :pola OR customer LIKE :pola OR namaCustomer LIKE :pola OR keterangan LIKE :pola)" +
    " AND (:dari IS NULL OR substr(tanggal, 1, 10) >= :dari) AND (:sampai IS NULL OR substr(tanggal, 1, 10) <= :sampai)" +
    " AND (:tampilkanDihapus OR isDeleted = 0)"

/**
 * Customer-debt receipts; these methods behave the same way as HutangDao's.
 */
@Dao
interface PiutangDao {
    @Upsert
    suspend fun upsert(piutang: PiutangEntity)

    @Query("SELECT * FROM penerimaan_piutang WHERE id = :id LIMIT 1")
    suspend fun selectById(id: String): PiutangEntity?

    @Query("SELECT * FROM penerimaan_piutang WHERE $SYARAT_PIUTANG ORDER BY tanggal DESC, noTrx DESC LIMIT :limit OFFSET :offset")
    suspend fun selectRiwayat(pola: String, dari: String?, sampai: String?, tampilkanDihapus: Boolean, limit: Int, offset: Int): List<PiutangEntity>

    @Query("SELECT COUNT(*) FROM penerimaan_piutang WHERE $SYARAT_PIUTANG")
    suspend fun countRiwayat(pola: String, dari: String?, sampai: String?, tampilkanDihapus: Boolean): Int

    @Query("UPDATE penerimaan_piutang SET isDeleted = :dihapus, syncFlag = 0 WHERE id = :id")
    suspend fun setDeleted(id: String, dihapus: Boolean)

    @Query("SELECT * FROM penerimaan_piutang WHERE syncFlag = 0")
    suspend fun selectBelumSync(): List<PiutangEntity>

    @Query("UPDATE penerimaan_piutang SET syncFlag = 1 WHERE id = :id")
    suspend fun tandaiSync(id: String)
}
