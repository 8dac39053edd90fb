/*
 * Restores a deleted hutang transaction by id when invoked with a CoroutineScope. It then reports
 * the outcome through the view model's toast message and level. isSaving is cleared whether the
 * call succeeds or fails.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.HutangModel

internal class PembayaranHutangUndeleteTask(
    private val viewModel: PembayaranHutangViewModel,
    private val item: HutangModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.hutangRepository.undeleteTransaction(item.id)
            viewModel.state = viewModel.state.copy(
                toastMessage = "Berhasil dipulihkan",
                toastLevel   = ToastLevel.Success
            )
            // History is reloaded only after a successful undelete, so the list then shows the
            // restored entry.
            viewModel.loadHistory()
        } catch (e: Exception) {
            viewModel.state = viewModel.state.copy(
                toastMessage = "Gagal memulihkan",
                toastLevel   = ToastLevel.Danger
            )
        }
        // Runs after both the success and the failure path
        viewModel.state = viewModel.state.copy(isSaving = false)
    }
}
