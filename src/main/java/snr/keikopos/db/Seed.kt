package snr.keikopos.db

import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.db.entities.BiayaEntity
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
        isiAkunDanBiaya(db)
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
