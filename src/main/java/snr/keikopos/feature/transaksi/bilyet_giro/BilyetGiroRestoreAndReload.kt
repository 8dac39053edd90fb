/*
 * Suspending handler that restores this item with the current time in milliseconds, then reloads
 * the shared list from selectRiwayat; unlike BilyetGiroPairRowRestore it launches nothing and runs
 * in the caller's coroutine.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity

internal class BilyetGiroRestoreAndReload(
    val dao: BilyetGiroDao,
    val item: BilyetGiroEntity,
    val list: MutableState<List<BilyetGiroEntity>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        dao.restore(item.id, System.currentTimeMillis())
        list.value = dao.selectRiwayat()
    }
}
