/*
 * Fills a new database with the master and sample rows the transaksi screens need, and writes
 * nothing when users already exist. isiBilaKosong checks only the user table. It then writes
 * lokasi, levels and users, followed by the production, account, debt and receivable, expedisi and
 * giro groups, in that order. Every write is an upsert on the entity's primary key, so running a
 * group again rewrites its rows instead of adding duplicates. KeikoApp calls it inside runBlocking
 * before DatabaseHelper.signIn, which needs a user row to exist.
 */
package snr.keikopos.db

import snr.keikopos.db.entities.BahanSpkEntity
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.db.entities.BiayaEntity
import snr.keikopos.db.entities.BilyetGiroEntity
import snr.keikopos.db.entities.BeliHeadEntity
import snr.keikopos.db.entities.CustomerEntity
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.HutangExpedisiEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.SupplierEntity
import snr.keikopos.db.entities.UangMukaSupplierEntity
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
    /**
     * Also written into the uang muka and bilyet giro rows below.
     */
    const val SUPERVISOR = "spv"

    suspend fun isiBilaKosong(db: KeikoDatabase) {
        // Only the user table decides this check, so the later groups are written only on the run
        // that writes the users.
        if (db.userDao().selectAll().isNotEmpty()) return
        db.lokasiDao().upsert(LokasiEntity("GD1", "Gudang Utama"))
        db.lokasiDao().upsert(LokasiEntity("TK1", "Toko Depan"))
        // These level names reappear on the users below; the rights are a comma-separated list.
        db.hakAksesDao().upsert(HakAksesEntity("SUPERVISOR", "Transaksi,Laporan,Editing"))
        db.hakAksesDao().upsert(HakAksesEntity("KASIR", "Transaksi"))
        // lokasiAkses is a comma-separated list, and DatabaseHelper.signIn takes its first trimmed
        // entry as the session's lokasi: "GD1,TK1" gives GD1.
        db.userDao().upsert(UserEntity("U1", SUPERVISOR, "Sari Supervisor", "spv123", "SUPERVISOR", lokasiAkses = "GD1,TK1"))
        db.userDao().upsert(UserEntity("U2", KASIR, "Kiki Kasir", "kasir123", "KASIR", lokasiAkses = "GD1"))
        isiProduksi(db)
        isiAkunDanBiaya(db)
        isiHutangPiutang(db)
        isiExpedisi(db)
        isiBilyetGiro(db)
    }

    /** The SPK the nota titip prints: partner, goods sent (from two stock units) and the product. */
    const val SPK = "SPK-0001"

    private suspend fun isiProduksi(db: KeikoDatabase) {
        db.barangDao().upsert(BarangEntity("KMJ-01", "Kemeja Batik Lengan Panjang"))
        db.rekananDao().upsert(RekananEntity("R1", "Konveksi Maju Jaya", "Jl. Melati 12, Solo", "0271-555123"))
        // Refers by code to the barang KMJ-01 and the rekanan R1 written just above.
        db.spkDao().upsert(SpkEntity(SPK, "NT-0001", "2025-01-15", "KMJ-01", "R1"))
        db.unitDao().upsert(UnitEntity("UN1", "899000111", "Kain Batik Parang", 30.0, 45000.0, "KP-2501"))
        db.unitDao().upsert(UnitEntity("UN2", "899000222", "Kain Katun Putih", 12.0, 20000.0))
        // B1 sets qtyDikirim to 25.0 against its 30.0 and sets a hargaSerah, while B2 keeps the
        // entity defaults for both; the two rows draw on units UN1 and UN2.
        db.bahanSpkDao().upsert(BahanSpkEntity("B1", SPK, "UN1", "KN-PRG", "m", 30.0, qtyDikirim = 25.0, hargaSerah = 50000.0))
        db.bahanSpkDao().upsert(BahanSpkEntity("B2", SPK, "UN2", "KN-KTN", "m", 12.0))
    }

    /** Chart of accounts (bank list of Biaya Operasional, kode akun of Kas) and the biaya master list. */
    private suspend fun isiAkunDanBiaya(db: KeikoDatabase) {
        // Group ids 1, 4 and 6 are the parents the headers name, and header ids 11, 12, 41 and 61
        // are the parents the accounts name. For example, account 1201 sits under header 12, which
        // sits under group 1.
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
        // The biaya master list is written through BiayaOperasionalDao, since it has no DAO of its
        // own.
        db.biayaOperasionalDao().upsertBiaya(listOf(
            BiayaEntity("B01", "Listrik & Air"), BiayaEntity("B02", "Transport"),
            BiayaEntity("B03", "Alat Tulis Kantor"), BiayaEntity("B04", "Konsumsi"),
        ))
    }

    /**
     * Suppliers and customers with their saldo (what is still owed in all) and their unpaid notes;
     * the customer codes are what a customer card's scan gives.
     */
    private suspend fun isiHutangPiutang(db: KeikoDatabase) {
        db.supplierDao().upsert(SupplierEntity("S001", "PT Sumber Makmur", 7_500_000.0))
        db.supplierDao().upsert(SupplierEntity("S002", "CV Jaya Abadi", 1_200_000.0))
        db.supplierDao().upsert(SupplierEntity("S003", "UD Tani Subur", 500_000.0))
        val beli = db.beliHeadDao()
        // E1 and E2 tie each purchase to an expedisi row that isiExpedisi writes later in the same
        // run, and the last value is that purchase's freight cost.
        beli.upsert(BeliHeadEntity("B001", "BL-250106-0001", "2025-01-06 09:15:00", "2025-02-05", "S001", "PT Sumber Makmur", 3_000_000.0, 3_000_000.0, "E1", 150_000.0))
        beli.upsert(BeliHeadEntity("B002", "BL-250110-0002", "2025-01-10 14:30:00", "2025-02-09", "S001", "PT Sumber Makmur", 4_000_000.0, 2_500_000.0, "E2", 200_000.0))
        beli.upsert(BeliHeadEntity("B003", "BL-250112-0003", "2025-01-12 10:00:00", "2025-02-11", "S002", "CV Jaya Abadi", 1_200_000.0, 1_200_000.0, "E1", 75_000.0))
        beli.upsert(BeliHeadEntity("B004", "BL-250115-0004", "2025-01-15 11:45:00", "2025-02-14", "S003", "UD Tani Subur", 900_000.0, 0.0, "E2", 50_000.0))

        db.customerDao().upsert(CustomerEntity("C001", "Toko Berkah", 4_000_000.0))
        db.customerDao().upsert(CustomerEntity("C002", "Warung Sejahtera", 850_000.0))
        db.customerDao().upsert(CustomerEntity("C003", "Ibu Ani", 0.0))
        val jual = db.jualHeadDao()
        jual.upsert(JualHeadEntity("J001", "JL-250108-0001", "2025-01-08 08:30:00", "2025-02-07", "C001", "Toko Berkah", 2_500_000.0, 2_500_000.0))
        jual.upsert(JualHeadEntity("J002", "JL-250111-0002", "2025-01-11 16:10:00", "2025-02-10", "C001", "Toko Berkah", 2_000_000.0, 1_500_000.0))
        jual.upsert(JualHeadEntity("J003", "JL-250113-0003", "2025-01-13 13:20:00", "2025-02-12", "C002", "Warung Sejahtera", 850_000.0, 850_000.0))

        db.uangMukaSupplierDao().upsert(UangMukaSupplierEntity("UM1", "S002", "CV Jaya Abadi", "2025-01-05 10:00:00", 1_000_000.0, "tunai",
            null, "DP pesanan Februari", 0.0, 1_000_000.0, null, false, SUPERVISOR, 1L, 0, 0, null, null))
    }

    /** Expedisi companies; the purchases above carry the freight costs owed to them, E1 is partly paid. */
    private suspend fun isiExpedisi(db: KeikoDatabase) {
        val dao = db.expedisiDao()
        // E3 below leaves its bank fields null, unlike E1 and E2.
        dao.upsert(ExpedisiEntity("E1", "JNE Cargo", "Jl. Tomang Raya 11, Jakarta", "021-5661234", null, "BCA", "1234500001", "PT JNE", null, 1L, 0, 0, null, null))
        dao.upsert(ExpedisiEntity("E2", "Dakota Logistik", "Jl. Raya Bogor 45, Jakarta", "021-8004567", null, "MANDIRI", "1230009876", "PT Dakota", null, 1L, 0, 0, null, null))
        dao.upsert(ExpedisiEntity("E3", "Indah Cargo", "Jl. Gunung Sahari 8, Jakarta", "021-6251111", null, null, null, null, null, 1L, 0, 0, null, null))
        // HE1 records a 50,000 payment to E1 that names B001's note number, which makes E1 the
        // partly paid expedisi.
        db.hutangExpedisiDao().upsert(HutangExpedisiEntity("HE1", "E1", "2025-01-20 15:00:00", 50_000.0, 0.0, 0.0, "tunai", null,
            "Cicilan ongkir", "BL-250106-0001", null, 1L, 0, 0, null, null))
    }

    /** Bilyet giro on hand: two received, one overdue, one given to a supplier and cashed, one deleted; none TOLAK. */
    private suspend fun isiBilyetGiro(db: KeikoDatabase) {
        val dao = db.bilyetGiroDao()
        // The rows use the statuses BEREDAR, JATUH_TEMPO and CAIR and the directions MASUK and
        // KELUAR.
        dao.upsert(BilyetGiroEntity("BG1", "BG-100201", "2025-01-08", "2025-02-08", 2_500_000.0, "BCA", "Toko Berkah", "BEREDAR", "MASUK", "PENJUALAN", null, null, SUPERVISOR, 1L))
        dao.upsert(BilyetGiroEntity("BG2", "BG-100202", "2025-01-05", "2025-01-20", 1_000_000.0, "Mandiri", "Warung Sejahtera", "JATUH_TEMPO", "MASUK", "PENJUALAN", null, null, SUPERVISOR, 1L))
        dao.upsert(BilyetGiroEntity("BG3", "BG-200101", "2025-01-03", "2025-01-31", 1_500_000.0, "BNI", null, "CAIR", "KELUAR", "BAYAR_HUTANG", null, "PT Sumber Makmur", SUPERVISOR, 1L))
        // BG4 is the deleted row (isDeleted = 1), and BilyetGiroDao.selectRiwayat still returns
        // it.
        dao.upsert(BilyetGiroEntity("BG4", "BG-100199", "2025-01-02", "2025-02-02", 750_000.0, "BRI", "Ibu Ani", "BEREDAR", "MASUK", "PENJUALAN", null, "Salah catat", SUPERVISOR, 1L, isDeleted = 1))
    }
}
