/*
 * Click handler for the narrow layout that launches dao.restore with the item's id and the current
 * time, then loadData.
 */
package snr.keikopos.feature.transaksi.expedisi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import snr.keikopos.db.dao.ExpedisiDao
import snr.keikopos.db.entities.ExpedisiEntity

class PulihkanExpedisiSempit(
    private val scope: CoroutineScope,
    private val dao: ExpedisiDao,
    private val item: ExpedisiEntity,
    private val loadData: suspend () -> Unit
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Both calls run in one coroutine, so the reload waits until the restore has finished.
            dao.restore(item.id, System.currentTimeMillis())
            loadData()
        }
    }
}
