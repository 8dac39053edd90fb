/*
 * Runs as a suspend action. It asks the DAO to restore the captured item by id, stamped with the
 * current epoch milliseconds, then reloads the history into the shared Compose list state.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.dao.UangMukaSupplierDao
import snr.keikopos.db.entities.UangMukaSupplierEntity

class UangMukaSupplierCardRestorer(
    private val dao: UangMukaSupplierDao,
    private val item: UangMukaSupplierEntity,
    private val list: MutableState<List<UangMukaSupplierEntity>>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The restore must finish before the reload, so the fetched list already shows the
        // restored item.
        dao.restore(item.id, System.currentTimeMillis())
        list.value = dao.selectRiwayat()
    }

}
