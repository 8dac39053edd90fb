/*
 * Deletes one payment history entry through the view model's repository, as a suspend function
 * that takes a CoroutineScope. It reports the outcome as a toast in the view model's state and
 * reloads the history only on success.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import kotlinx.coroutines.CoroutineScope

import snr.keikopos.global.ToastLevel
import snr.keikopos.models.HutangModel

// ==========================
// Aksi: Delete history item
// ==========================
internal class PembayaranHutangDeleteTask(
    private val viewModel: PembayaranHutangViewModel,
    private val item: HutangModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        with(viewModel) {
            try {
                hutangRepository.deleteTransaction(item.id)
                state = state.copy(toastMessage = "Berhasil dihapus", toastLevel = ToastLevel.Success)
                loadHistory()
            } catch (e: Exception) {
                state = state.copy(toastMessage = "Gagal menghapus", toastLevel = ToastLevel.Danger)
            } finally {
                // This runs after both success and failure, so isSaving is cleared either way.
                state = state.copy(isSaving = false)
            }
        }
    }
}
