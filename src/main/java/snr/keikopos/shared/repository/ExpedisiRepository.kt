package snr.keikopos.shared.repository

import snr.keikopos.db.dao.BeliHeadDao
import snr.keikopos.db.dao.HutangExpedisiDao
import snr.keikopos.db.entities.BeliHeadEntity
import snr.keikopos.db.entities.HutangExpedisiEntity

/** Payments of expedisi debt. */
class HutangExpedisiRepository(private val dao: HutangExpedisiDao) {
    /**
     * Returns every payment row at once, with no paging, filter or deleted check at this layer.
     */
    suspend fun getAllList(): List<HutangExpedisiEntity> = dao.selectAll()
}

/** Data the reports read. */
class SumberDataLaporan(private val beliHeadDao: BeliHeadDao) {
    /** Purchase notes whose freight cost ([BeliHeadEntity.biayaPerolehanHutang]) is owed to an expedisi. */
    suspend fun beliBiayaHutangExpedisi(): List<BeliHeadEntity> = beliHeadDao.selectBiayaHutangExpedisi()
}
