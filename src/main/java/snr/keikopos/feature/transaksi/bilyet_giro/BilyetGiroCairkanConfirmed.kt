/*
 * When invoked, marks the giro whose id is held in the confirm state with status "CAIR" and the
 * current time, reloads the history list, then clears the confirm state.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity

internal class BilyetGiroCairkanConfirmed(
    private val showCairkanConfirmIdState: MutableState<String?>,
    private val dao: BilyetGiroDao,
    private val listState: MutableState<List<BilyetGiroEntity>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val id = showCairkanConfirmIdState.value
        // A null id means no confirmation is pending, so nothing is written, but the state is
        // still reset below.
        if (id != null) {
            dao.updateStatus(id, "CAIR", System.currentTimeMillis())
            listState.value = dao.selectRiwayat()
        }
        showCairkanConfirmIdState.value = null
    }
}
