/*
 * Deletes one operational-cost transaction by id, shows the outcome as a toast in the view model
 * state, and reloads the history on success.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BiayaOperasionalModel

internal class BiayaOperasionalDeleteTask(
    private val viewModel: BiayaOperasionalViewModel,
    private val item: BiayaOperasionalModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // If this throws, the success toast and the reload are both skipped.
            viewModel.biayaRepository.deleteTransaction(item.id)
            viewModel.state = viewModel.state.copy(
                toastMessage = "Berhasil dihapus",
                toastLevel = ToastLevel.Success
            )
            // This runs inside the try, so if the history reload fails, the success toast is
            // replaced by the Danger one.
            viewModel.loadHistory()
        } catch (e: Exception) {
            viewModel.state = viewModel.state.copy(
                toastMessage = "Gagal menghapus: ${e.message}",
                toastLevel = ToastLevel.Danger
            )
        }
        // Always clear the busy flag, whether the delete succeeded or not
        viewModel.state = viewModel.state.copy(isLoading = false)
    }
}
