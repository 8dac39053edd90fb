package snr.keikopos.db

import androidx.room.Database
import androidx.room.RoomDatabase
import snr.keikopos.db.dao.BatchStockDao
import snr.keikopos.db.dao.BeliHeadDao
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.dao.CoADao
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
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.entities.BeliHeadEntity
import snr.keikopos.db.entities.BilyetGiroEntity
import snr.keikopos.db.entities.CoAAkunEntity
import snr.keikopos.db.entities.CoAGroupEntity
import snr.keikopos.db.entities.CoAHeaderEntity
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

@Database(
    entities = [
        UserEntity::class, HakAksesEntity::class, LokasiEntity::class,
        BatchStockEntity::class,
        BilyetGiroEntity::class, SupplierEntity::class, CustomerEntity::class, BeliHeadEntity::class,
        JualHeadEntity::class, HutangEntity::class, PiutangEntity::class, CoAGroupEntity::class,
        CoAHeaderEntity::class, CoAAkunEntity::class, ExpedisiEntity::class, HutangExpedisiEntity::class,
        UangMukaSupplierEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class KeikoDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun hakAksesDao(): HakAksesDao
    abstract fun lokasiDao(): LokasiDao
    abstract fun batchStockDao(): BatchStockDao

    abstract fun bilyetGiroDao(): BilyetGiroDao
    abstract fun supplierDao(): SupplierDao
    abstract fun customerDao(): CustomerDao
    abstract fun beliHeadDao(): BeliHeadDao
    abstract fun jualHeadDao(): JualHeadDao
    abstract fun hutangDao(): HutangDao
    abstract fun piutangDao(): PiutangDao
    abstract fun coADao(): CoADao
    abstract fun expedisiDao(): ExpedisiDao
    abstract fun hutangExpedisiDao(): HutangExpedisiDao
    abstract fun uangMukaSupplierDao(): UangMukaSupplierDao
}
