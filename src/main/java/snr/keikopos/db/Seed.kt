package snr.keikopos.db

import snr.keikopos.db.entities.BahanSpkEntity
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.db.entities.BiayaEntity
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
        isiAkunDanBiaya(db)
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

    /** Chart of accounts (bank list of Biaya Operasional, kode akun of Kas) and the biaya master list. */
    private suspend fun isiAkunDanBiaya(db: KeikoDatabase) {
        db.coADao().upsertGroups(listOf(
            AkunGroupEntity(1, "AKTIVA", 1), AkunGroupEntity(4, "PENDAPATAN", 4), AkunGroupEntity(6, "BEBAN", 6),
        ))
        db.coADao().upsertHeaders(listOf(
            AkunHeaderEntity(11, 1, "KAS"), AkunHeaderEntity(12, 1, "BANK"),
            AkunHeaderEntity(41, 4, "PENDAPATAN LAIN"), AkunHeaderEntity(61, 6, "BEBAN OPERASIONAL"),
        ))
        db.coADao().upsertAkun(listOf(
            AkunEntity("1101", 11, "Kas Besar"), AkunEntity("1102", 11, "Kas Kecil"),
            AkunEntity("1201", 12, "Bank BCA"), AkunEntity("1202", 12, "Bank Mandiri"),
            AkunEntity("4101", 41, "Pendapatan Lain-lain"),
            AkunEntity("6101", 61, "Beban Listrik"), AkunEntity("6102", 61, "Beban Transport"), AkunEntity("6103", 61, "Beban ATK"),
        ))
        db.biayaOperasionalDao().upsertBiaya(listOf(
            BiayaEntity("B01", "Listrik & Air"), BiayaEntity("B02", "Transport"),
            BiayaEntity("B03", "Alat Tulis Kantor"), BiayaEntity("B04", "Konsumsi"),
        ))
    }
}
