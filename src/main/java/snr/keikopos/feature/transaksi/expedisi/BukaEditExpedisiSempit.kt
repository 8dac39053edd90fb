package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState

import snr.keikopos.db.entities.ExpedisiEntity

/**
 * Opens the form in edit mode for this row, reusing the shared dialog that also serves new
 * entries.
 */
class BukaEditExpedisiSempit(
    private val item: ExpedisiEntity,
    private val isEdit: MutableState<Boolean>,
    private val editItem: MutableState<ExpedisiEntity?>,
    private val showFormDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isEdit.value = true
        editItem.value = item
        showFormDialog.value = true
    }
}
