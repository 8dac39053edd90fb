/*
 * Deletes one cash-out transaction by its id and shows a success toast, or a danger toast with the
 * exception message. It reloads the history only when the delete succeeds.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.KasKeluarModel

internal class KasKeluarDeleteTask(
    private val viewModel: KasKeluarViewModel,
    private val item: KasKeluarModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.kasKeluarRepository.deleteTransaction(item.id)
            viewModel.state = viewModel.state.copy(toastMessage = "Berhasil dihapus", toastLevel = ToastLevel.Success)
            // If loadHistory throws, the catch replaces the success toast with the failure toast
            // even though the delete already ran.
            viewModel.loadHistory() // Refresh list
        } catch (e: Exception) {
            viewModel.state = viewModel.state.copy(toastMessage = "Gagal menghapus: ${e.message}", toastLevel = ToastLevel.Danger)
        }
        // Runs after both branches, so isLoading is cleared on success and on failure.
        viewModel.state = viewModel.state.copy(isLoading = false)
    }
}
