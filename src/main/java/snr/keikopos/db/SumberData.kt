package snr.keikopos.db

import snr.keikopos.db.entities.BahanSpkEntity
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.db.entities.SpkEntity
import snr.keikopos.db.entities.UnitEntity

/** Stock lookups: the stock units. */
class SumberDataStok(private val db: KeikoDatabase) {
    /**
     * Null when no unit has this id.
     */
    suspend fun unitById(id: String): UnitEntity? = db.unitDao().selectById(id)
}

/** Production lookups: SPK, their partners (rekanan) and the goods (bahan) sent on them. */
class SumberDataProduksi(private val db: KeikoDatabase) {
    suspend fun spkByNoSpk(noSpk: String): SpkEntity? = db.spkDao().selectByNoSpk(noSpk)
    /**
     * Returns all rows, not filtered by SPK.
     */
    suspend fun rekananSemua(): List<RekananEntity> = db.rekananDao().selectAll()
    suspend fun bahanSemua(): List<BahanSpkEntity> = db.bahanSpkDao().selectAll()
}
