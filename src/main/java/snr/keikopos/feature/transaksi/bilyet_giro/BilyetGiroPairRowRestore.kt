/*
 * No-argument callback that restores this item in the database and then reloads the shared list
 * from selectRiwayat.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity

internal class BilyetGiroPairRowRestore(
    val scope: CoroutineScope,
    val dao: BilyetGiroDao,
    val item: BilyetGiroEntity,
    val list: MutableState<List<BilyetGiroEntity>>
) : () -> Unit {
    override fun invoke() {
        // Returns at once; the restore and the reload run later inside the launched coroutine.
        scope.launch {
            dao.restore(item.id, System.currentTimeMillis())
            list.value = dao.selectRiwayat()
        }
    }
}
