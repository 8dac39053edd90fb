package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState

import snr.keikopos.db.entities.ExpedisiEntity

/**
 * Stores the row whose history is shown; clearing it back to null closes that view.
 */
class BukaRiwayatExpedisiSempit(
    private val item: ExpedisiEntity,
    private val showHistoryItem: MutableState<ExpedisiEntity?>
) : () -> Unit {
    override fun invoke() {
        showHistoryItem.value = item
    }
}
