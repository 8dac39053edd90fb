/*
 * Suspending handler for a confirmed delete that soft-deletes the pending row, reloads the list
 * and then clears the pending id.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity

internal class BilyetGiroDeleteConfirmed(
    val showDeleteConfirmId: MutableState<String?>,
    val dao: BilyetGiroDao,
    val list: MutableState<List<BilyetGiroEntity>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val id = showDeleteConfirmId.value
        // A null id means no delete is pending, so neither the database nor the list is touched.
        if (id != null) {
            dao.softDelete(id, System.currentTimeMillis())
            list.value = dao.selectRiwayat()
        }
        // The confirmation is closed whether or not an id was pending
        showDeleteConfirmId.value = null
    }
}
