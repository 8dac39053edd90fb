/*
 * Click handler that launches a coroutine in the given scope. The coroutine calls dao.restore with
 * the item's id and the current time, then loadData.
 */
package snr.keikopos.feature.transaksi.expedisi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.ExpedisiDao
import snr.keikopos.db.entities.ExpedisiEntity

internal class PulihkanExpedisiLebar(
    private val scope: CoroutineScope,
    private val dao: ExpedisiDao,
    private val item: ExpedisiEntity,
    private val loadData: suspend () -> Unit
) : () -> Unit {
    override fun invoke() { scope.launch { dao.restore(item.id, System.currentTimeMillis()); loadData() } }
}
