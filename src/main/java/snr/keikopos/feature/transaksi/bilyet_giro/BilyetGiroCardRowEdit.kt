/*
 * Works as a no-argument callback that sets the edit flag, stores this item as editItem and then
 * sets showFormDialog, all through shared Compose state.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BilyetGiroEntity

internal class BilyetGiroCardRowEdit(
    val item: BilyetGiroEntity,
    val isEdit: MutableState<Boolean>,
    val editItem: MutableState<BilyetGiroEntity?>,
    val showFormDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isEdit.value = true
        editItem.value = item
        showFormDialog.value = true
    }
}
