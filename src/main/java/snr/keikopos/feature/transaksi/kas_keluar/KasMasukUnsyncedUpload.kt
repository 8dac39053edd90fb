/*
 * Uploads the repository's unsynced cash-in records. A failure is printed and reported to
 * AppErrorLog with its message and exception class, and is never rethrown to the caller.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import kotlinx.coroutines.CoroutineScope
import snr.keikopos.shared.repository.AppErrorLog

internal class KasMasukUnsyncedUpload(
    private val viewModel: KasMasukViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.kasMasukRepository.uploadUnsynced()
        } catch (e: Exception) {
            println("Immediate sync failed: ${e.message}")
            AppErrorLog.lapor("UI", "saveTransaction", "Immediate sync failed: ${e.message}", e::class.simpleName)
        }
    }
}
