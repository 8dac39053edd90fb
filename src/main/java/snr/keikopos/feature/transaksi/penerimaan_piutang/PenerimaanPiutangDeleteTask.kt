/*
 * Deletes one receivable transaction by its id through the view model's repository, then sets a
 * success or failure toast in the view model's state. History is reloaded only after a successful
 * delete.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.PiutangModel

internal class PenerimaanPiutangDeleteTask(
    private val viewModel: PenerimaanPiutangViewModel,
    private val item: PiutangModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        with(viewModel) {
            try {
                piutangRepository.deleteTransaction(item.id)
                state = state.copy(toastMessage = "Berhasil dihapus", toastLevel = ToastLevel.Success)
                loadHistory()
            } catch (e: Exception) {
                state = state.copy(toastMessage = "Gagal menghapus", toastLevel = ToastLevel.Danger)
            }
            // This runs after both the success and failure branches, so the saving flag is cleared
            // either way.
            state = state.copy(isSaving = false)
        }
    }
}
