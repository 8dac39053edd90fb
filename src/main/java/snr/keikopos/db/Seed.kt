package snr.keikopos.db

import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.LokasiEntity
import snr.keikopos.db.entities.UserEntity

/**
 * Master data the transaksi screens read and nothing in this fragment creates: user levels,
 * users and lokasi. Written once, into an empty database.
 */
object Seed {
    /** The cashier signed in at start: a level without "Editing". */
    const val KASIR = "kasir"
    const val SUPERVISOR = "spv"

    suspend fun isiBilaKosong(db: KeikoDatabase) {
        if (db.userDao().selectAll().isNotEmpty()) return
        db.lokasiDao().upsert(LokasiEntity("GD1", "Gudang Utama"))
        db.lokasiDao().upsert(LokasiEntity("TK1", "Toko Depan"))
        db.hakAksesDao().upsert(HakAksesEntity("SUPERVISOR", "Transaksi,Laporan,Editing"))
        db.hakAksesDao().upsert(HakAksesEntity("KASIR", "Transaksi"))
        db.userDao().upsert(UserEntity("U1", SUPERVISOR, "Sari Supervisor", "spv123", "SUPERVISOR", lokasiAkses = "GD1,TK1"))
        db.userDao().upsert(UserEntity("U2", KASIR, "Kiki Kasir", "kasir123", "KASIR", lokasiAkses = "GD1"))
    }
}
