/*
 * Click handler that records this item's id as the pending delete, which HapusExpedisiDikonfirmasi
 * reads when it runs.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ExpedisiEntity

internal class TanyaHapusExpedisiLebar(
    private val item: ExpedisiEntity,
    private val showDeleteConfirmIdState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        setShowDeleteConfirmId(showDeleteConfirmIdState, item.id)
    }
}
