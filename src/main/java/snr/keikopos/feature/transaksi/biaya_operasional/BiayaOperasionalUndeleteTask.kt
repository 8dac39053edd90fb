/*
 * Restores one previously deleted operational-cost transaction by id, mirroring the delete task: a
 * success toast plus a history reload, or a Danger toast carrying the exception message.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BiayaOperasionalModel

internal class BiayaOperasionalUndeleteTask(
    private val viewModel: BiayaOperasionalViewModel,
    private val item: BiayaOperasionalModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // If this throws, no history reload happens.
            viewModel.biayaRepository.undeleteTransaction(item.id)
            viewModel.state = viewModel.state.copy(
                toastMessage = "Berhasil dipulihkan",
                toastLevel = ToastLevel.Success
            )
            // Reloading lets the restored row show up again. Because the reload sits in the try, a
            // failure here also produces the Danger toast.
            viewModel.loadHistory()
        } catch (e: Exception) {
            viewModel.state = viewModel.state.copy(
                toastMessage = "Gagal memulihkan: ${e.message}",
                toastLevel = ToastLevel.Danger
            )
        }
        // Always clear the busy flag, whether the restore succeeded or not
        viewModel.state = viewModel.state.copy(isLoading = false)
    }
}
