/*
 * Works as a no-argument callback that stores this item's id in showDeleteConfirmId, the state
 * BilyetGiroDeleteConfirmed reads and then resets.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BilyetGiroEntity

internal class BilyetGiroPairRowAskDelete(
    val item: BilyetGiroEntity,
    val showDeleteConfirmId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmId.value = item.id
    }
}
