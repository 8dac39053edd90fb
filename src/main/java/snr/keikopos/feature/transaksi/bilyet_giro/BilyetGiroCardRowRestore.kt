/*
 * Returns a click action that launches a coroutine in the given scope to restore this item by id
 * with the current time. It then reloads the history list.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity

internal class BilyetGiroCardRowRestore(
    private val scope: CoroutineScope,
    private val dao: BilyetGiroDao,
    private val item: BilyetGiroEntity,
    private val listState: MutableState<List<BilyetGiroEntity>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            dao.restore(item.id, System.currentTimeMillis())
            // The reload follows the write so the list shows the restored row.
            listState.value = dao.selectRiwayat()
        }
    }
}
