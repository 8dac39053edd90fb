/*
 * Deletes one cash-in entry by id through the view model's repository and reports the result as a
 * success or danger toast in its state.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.KasMasukModel

internal class KasMasukDeleteTask(
    private val viewModel: KasMasukViewModel,
    private val item: KasMasukModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.kasMasukRepository.deleteTransaction(item.id)
            viewModel.state = viewModel.state.copy(toastMessage = "Berhasil dihapus", toastLevel = ToastLevel.Success)
            // History is reloaded only after the delete succeeds. A failure in the reload is
            // caught and replaces the success toast.
            viewModel.loadHistory()
        } catch (e: Exception) {
            viewModel.state = viewModel.state.copy(toastMessage = "Gagal menghapus: ${e.message}", toastLevel = ToastLevel.Danger)
        }
        // Runs on both paths so loading always ends, and it keeps the toast set above.
        viewModel.state = viewModel.state.copy(isLoading = false)
    }
}
