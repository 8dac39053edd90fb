package snr.keikopos.feature.transaksi.penerimaan_piutang

import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.PiutangModel

/**
 * Restores a deleted transaction, reloads the history and reports the
 * result as a toast.
 */
internal class PenerimaanPiutangUndeleteTask(
    private val viewModel: PenerimaanPiutangViewModel,
    private val item: PiutangModel
) : suspend (CoroutineScope) -> Unit {
    /**
     * Reads and writes state through the view model; the caller set isSaving to true before
     * launching this task.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // A throw here skips the success toast and the reload, and only the failure toast is
            // set.
            viewModel.piutangRepository.undeleteTransaction(item.id)
            // The success toast is set before the reload, so a throw from loadHistory replaces it
            // with the failure toast.
            viewModel.state = viewModel.state.copy(
                toastMessage = "Berhasil dipulihkan",
                toastLevel = ToastLevel.Success
            )
            // Runs only after the restore succeeds; a failed restore leaves the loaded history
            // untouched.
            viewModel.loadHistory()
        } catch (e: Exception) {
            viewModel.state = viewModel.state.copy(
                toastMessage = "Gagal memulihkan",
                toastLevel = ToastLevel.Danger
            )
        }
        // Runs on both success and failure, so the spinner always stops.
        viewModel.state = viewModel.state.copy(isSaving = false)
    }
}
