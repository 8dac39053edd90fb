package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ExpedisiEntity

internal class BukaBayarExpedisiLebar(
    private val item: ExpedisiEntity,
    private val showBayarDialogState: MutableState<ExpedisiEntity?>
) : () -> Unit {
    override fun invoke() {
        // A non-null item opens the payment dialog for that expedisi.
        setShowBayarDialog(showBayarDialogState, item)
    }
}
