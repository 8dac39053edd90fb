package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One bilyet giro, received from a customer (tipe MASUK) or issued to a supplier (KELUAR); [sumber]
 * names where it came from (e.g. BAYAR_HUTANG, TERIMA_PIUTANG) and [noTrx] that transaction.
 */
@Entity(tableName = "bilyet_giro")
data class BilyetGiroEntity(
    @PrimaryKey val id: String,
    val noBG: String,
    val tanggal: String,
    val jatuhTempo: String,
    val nilai: Double,
    val bank: String,
    val namaPenulis: String? = null,
    val status: String,
    val tipe: String,
    val sumber: String,
    val noTrx: String?,
    val keterangan: String? = null,
    val userId: String?,
    val timestamp: Long,
    val isDeleted: Int = 0,
    /** 0 = not yet synced. */
    val isSynced: Int = 0,
    val serverId: String? = null,
    val lastSyncAt: Long? = null,
    val isUpdated: Int = 0,
    val noGiro: String? = null,
) {
    /**
     * The values stored in status. The column is a plain String, so any other value written there
     * is kept as is.
     */
    companion object {
        const val STATUS_BEREDAR = "BEREDAR"
        const val STATUS_JATUH_TEMPO = "JATUH_TEMPO"
        const val STATUS_CAIR = "CAIR"
        const val STATUS_TOLAK = "TOLAK"
    }
}
