/*
 * Restores one deleted cash-in entry by id, and on success sets a success toast and reloads
 * history. Any exception becomes a danger toast carrying its message.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.KasMasukModel

internal class KasMasukUndeleteTask(
    private val viewModel: KasMasukViewModel,
    private val item: KasMasukModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.kasMasukRepository.undeleteTransaction(item.id)
            viewModel.state = viewModel.state.copy(toastMessage = "Berhasil dipulihkan", toastLevel = ToastLevel.Success)
            viewModel.loadHistory()
        } catch (e: Exception) {
            viewModel.state = viewModel.state.copy(toastMessage = "Gagal memulihkan: ${e.message}", toastLevel = ToastLevel.Danger)
        }
        // The loading flag is cleared whether the restore worked or not. Because it is copied from
        // the latest state, the toast survives.
        viewModel.state = viewModel.state.copy(isLoading = false)
    }
}
