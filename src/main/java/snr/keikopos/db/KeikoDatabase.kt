/*
 * Declares the app's one Room database: the entity tables it holds and one accessor per DAO. Room
 * generates the implementation at build time, and DatabaseHelper.init builds it once under its
 * file name. The seed, the lookup classes and the repositories all reach their tables through
 * these accessors. The akun group, header and account tables and the biaya table have no DAO of
 * their own; they are written and read through CoADao and BiayaOperasionalDao.
 */
package snr.keikopos.db

import androidx.room.Database
import androidx.room.RoomDatabase
import snr.keikopos.db.dao.BatchStockDao
import snr.keikopos.db.dao.BiayaOperasionalDao
import snr.keikopos.db.dao.CoADao
import snr.keikopos.db.dao.KasKeluarDao
import snr.keikopos.db.dao.KasMasukDao
import snr.keikopos.db.dao.BeliHeadDao
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.dao.CustomerDao
import snr.keikopos.db.dao.ExpedisiDao
import snr.keikopos.db.dao.HutangDao
import snr.keikopos.db.dao.HutangExpedisiDao
import snr.keikopos.db.dao.JualHeadDao
import snr.keikopos.db.dao.PiutangDao
import snr.keikopos.db.dao.SupplierDao
import snr.keikopos.db.dao.UangMukaSupplierDao
import snr.keikopos.db.dao.HakAksesDao
import snr.keikopos.db.dao.LokasiDao
import snr.keikopos.db.dao.UserDao
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.entities.BiayaEntity
import snr.keikopos.db.entities.BiayaOperasionalEntity
import snr.keikopos.db.entities.KasKeluarEntity
import snr.keikopos.db.entities.KasMasukEntity
import snr.keikopos.db.entities.BeliHeadEntity
import snr.keikopos.db.entities.BilyetGiroEntity
import snr.keikopos.db.entities.CustomerEntity
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.db.entities.HutangEntity
import snr.keikopos.db.entities.HutangExpedisiEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.PiutangEntity
import snr.keikopos.db.entities.SupplierEntity
import snr.keikopos.db.entities.UangMukaSupplierEntity
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.LokasiEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.dao.BahanSpkDao
import snr.keikopos.db.dao.BarangDao
import snr.keikopos.db.dao.RekananDao
import snr.keikopos.db.dao.SpkDao
import snr.keikopos.db.dao.UnitDao
import snr.keikopos.db.entities.BahanSpkEntity
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.db.entities.SpkEntity
import snr.keikopos.db.entities.UnitEntity

/**
 * At version 1 with no migration, Room will not open an existing file whose schema differs from
 * these entities, so any change to an entity's columns needs the version raised together with a
 * migration. With exportSchema false, no schema file is written at build time.
 */
@Database(
    entities = [
        UserEntity::class, HakAksesEntity::class, LokasiEntity::class,
        BatchStockEntity::class,
        SpkEntity::class, RekananEntity::class, BahanSpkEntity::class, BarangEntity::class, UnitEntity::class,
        BiayaOperasionalEntity::class, BiayaEntity::class, KasKeluarEntity::class, KasMasukEntity::class,
        AkunGroupEntity::class, AkunHeaderEntity::class, AkunEntity::class,
        BilyetGiroEntity::class, SupplierEntity::class, CustomerEntity::class, BeliHeadEntity::class,
        JualHeadEntity::class, HutangEntity::class, PiutangEntity::class, ExpedisiEntity::class,
        HutangExpedisiEntity::class, UangMukaSupplierEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
/**
 * Abstract, because Room generates the subclass and every DAO body; callers get the instance from
 * DatabaseHelper instead of constructing it.
 */
abstract class KeikoDatabase : RoomDatabase() {
    /**
     * userDao and hakAksesDao are the two DAOs that DatabaseHelper.signIn reads to fill the
     * session.
     */
    abstract fun userDao(): UserDao
    abstract fun hakAksesDao(): HakAksesDao
    abstract fun lokasiDao(): LokasiDao
    abstract fun batchStockDao(): BatchStockDao

    /**
     * spk, rekanan and bahan back SumberDataProduksi, and unit backs SumberDataStok; Seed fills
     * all five of these tables.
     */
    abstract fun spkDao(): SpkDao
    abstract fun rekananDao(): RekananDao
    abstract fun bahanSpkDao(): BahanSpkDao
    abstract fun barangDao(): BarangDao
    abstract fun unitDao(): UnitDao
    abstract fun biayaOperasionalDao(): BiayaOperasionalDao
    abstract fun kasKeluarDao(): KasKeluarDao
    abstract fun kasMasukDao(): KasMasukDao
    /**
     * Serves the three chart-of-accounts tables, each of which is read as a Flow.
     */
    abstract fun coADao(): CoADao

    /**
     * Tables of the debt, receivable, expedisi and giro screens. RepositoryHelper builds its
     * report source from beliHeadDao and its expedisi repository from hutangExpedisiDao.
     */
    abstract fun bilyetGiroDao(): BilyetGiroDao
    abstract fun supplierDao(): SupplierDao
    abstract fun customerDao(): CustomerDao
    abstract fun beliHeadDao(): BeliHeadDao
    abstract fun jualHeadDao(): JualHeadDao
    abstract fun hutangDao(): HutangDao
    abstract fun piutangDao(): PiutangDao
    abstract fun expedisiDao(): ExpedisiDao
    abstract fun hutangExpedisiDao(): HutangExpedisiDao
    abstract fun uangMukaSupplierDao(): UangMukaSupplierDao
}
