package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ExpedisiEntity

internal class BukaRiwayatExpedisiLebar(
    private val item: ExpedisiEntity,
    private val showHistoryItemState: MutableState<ExpedisiEntity?>
) : () -> Unit {
    override fun invoke() {
        // A non-null item opens the payment history for that expedisi.
        setShowHistoryItem(showHistoryItemState, item)
    }
}
