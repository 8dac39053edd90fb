package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A supplier; [saldo] is what we still owe them in all. */
@Entity(tableName = "supplier")
data class SupplierEntity(
    @PrimaryKey val kode: String,
    val nama: String?,
    val saldo: Double? = 0.0,
)

/** A customer; [kode] is also the code printed on their card; [saldo] is what they still owe us. */
@Entity(tableName = "customer")
data class CustomerEntity(
    @PrimaryKey val kode: String,
    val nama: String?,
    val saldo: Double? = 0.0,
)

/**
 * A purchase note (faktur pembelian): [sisaFaktur] is what is still owed on it; [biayaPerolehanHutang]
 * is its freight cost owed to the expedisi [expedisiId].
 */
@Entity(tableName = "beli_head")
data class BeliHeadEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String?,
    val jTempo: String?,
    val supplier: String?,
    val namaSupplier: String?,
    val total: Double?,
    val sisaFaktur: Double?,
    val expedisiId: String? = null,
    val biayaPerolehanHutang: Double? = null,
    val isDeleted: Int = 0,
)

/** A sales note (faktur penjualan): [sisaFaktur] is what the customer still owes on it. */
@Entity(tableName = "jual_head")
data class JualHeadEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String?,
    val jTempo: String?,
    val customer: String?,
    val namaCustomer: String?,
    val total: Double?,
    val sisaFaktur: Double?,
    val isDeleted: Int = 0,
)

/** A payment of supplier debt, against the purchase note [beliId] or, without one, the supplier's saldo. */
@Entity(tableName = "pembayaran_hutang")
data class HutangEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val supplier: String? = null,
    val namaSupplier: String? = null,
    val beliId: String? = null,
    val bayar: Double? = null,
    val tunai: Double? = null,
    val nonTunai: Double? = null,
    val bank: String? = null,
    val keterangan: String? = null,
    val userId: String? = null,
    val metodeBayar: String? = null,
    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,
    val isDeleted: Boolean = false,
    /** 0 = not yet synced. */
    val syncFlag: Int = 0,
)

/** A receipt of customer debt, against the sales note [jualId] or, without one, the customer's saldo. */
@Entity(tableName = "penerimaan_piutang")
data class PiutangEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String? = null,
    val customer: String? = null,
    val namaCustomer: String? = null,
    val jualId: String? = null,
    val bayar: Double? = null,
    val tunai: Double? = null,
    val nonTunai: Double? = null,
    val bank: String? = null,
    val keterangan: String? = null,
    val userId: String? = null,
    val metodeBayar: String? = null,
    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,
    val isDeleted: Boolean = false,
    /** 0 = not yet synced. */
    val syncFlag: Int = 0,
)
