/*
 * Click handler that stores this item's id as the pending delete id, writing the holder directly
 * rather than through setShowDeleteConfirmId.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState

import snr.keikopos.db.entities.ExpedisiEntity

class TanyaHapusExpedisiSempit(
    private val item: ExpedisiEntity,
    private val showDeleteConfirmId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmId.value = item.id
    }
}
