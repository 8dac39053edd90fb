/*
 * Soft-deletes the expedisi whose id is pending in the confirmation state, stamped with the
 * current time. It then reloads and clears the pending id.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.dao.ExpedisiDao

internal class HapusExpedisiDikonfirmasi(
    private val loadData: suspend () -> Unit,
    private val showDeleteConfirmIdState: MutableState<String?>,
    private val dao: ExpedisiDao
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        getShowDeleteConfirmId(showDeleteConfirmIdState)?.let { id ->
            dao.softDelete(id, System.currentTimeMillis())
        }
        // The reload and the reset run even when no id was pending.
        loadData()
        setShowDeleteConfirmId(showDeleteConfirmIdState, null)
    }
}
