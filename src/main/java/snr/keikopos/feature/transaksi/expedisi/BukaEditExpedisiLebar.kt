package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ExpedisiEntity

internal class BukaEditExpedisiLebar(
    private val item: ExpedisiEntity,
    private val isEditState: MutableState<Boolean>,
    private val editItemState: MutableState<ExpedisiEntity?>,
    private val showFormDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Opens the form in edit mode for this item; the edit flag and item are set before the
        // dialog is shown.
        setIsEdit(isEditState, true)
        setEditItem(editItemState, item)
        setShowFormDialog(showFormDialogState, true)
    }
}
