package snr.keikopos.db

import snr.keikopos.db.entities.BahanSpkEntity
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.LokasiEntity
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.db.entities.SpkEntity
import snr.keikopos.db.entities.UnitEntity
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
        isiProduksi(db)
    }

    /** The SPK the nota titip prints: partner, goods sent (from two stock units) and the product. */
    const val SPK = "SPK-0001"

    private suspend fun isiProduksi(db: KeikoDatabase) {
        db.barangDao().upsert(BarangEntity("KMJ-01", "Kemeja Batik Lengan Panjang"))
        db.rekananDao().upsert(RekananEntity("R1", "Konveksi Maju Jaya", "Jl. Melati 12, Solo", "0271-555123"))
        db.spkDao().upsert(SpkEntity(SPK, "NT-0001", "2025-01-15", "KMJ-01", "R1"))
        db.unitDao().upsert(UnitEntity("UN1", "899000111", "Kain Batik Parang", 30.0, 45000.0, "KP-2501"))
        db.unitDao().upsert(UnitEntity("UN2", "899000222", "Kain Katun Putih", 12.0, 20000.0))
        db.bahanSpkDao().upsert(BahanSpkEntity("B1", SPK, "UN1", "KN-PRG", "m", 30.0, qtyDikirim = 25.0, hargaSerah = 50000.0))
        db.bahanSpkDao().upsert(BahanSpkEntity("B2", SPK, "UN2", "KN-KTN", "m", 12.0))
    }
}
