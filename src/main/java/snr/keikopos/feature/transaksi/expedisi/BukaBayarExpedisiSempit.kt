package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState

import snr.keikopos.db.entities.ExpedisiEntity

/**
 * Stores the row to pay for; a non-null value is what shows the payment dialog.
 */
class BukaBayarExpedisiSempit(
    private val item: ExpedisiEntity,
    private val showBayarDialog: MutableState<ExpedisiEntity?>
) : () -> Unit {
    override fun invoke() {
        showBayarDialog.value = item
    }
}
