/*
 * Uploads unsynced cash-out transactions at once. Any exception is printed and reported to
 * AppErrorLog under "saveTransaction" instead of being rethrown, so the caller's flow goes on.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import kotlinx.coroutines.CoroutineScope
import snr.keikopos.shared.repository.AppErrorLog

internal class KasKeluarUnsyncedUpload(
    private val viewModel: KasKeluarViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.kasKeluarRepository.uploadUnsynced()
        } catch (e: Exception) {
            println("Immediate sync failed: ${e.message}")
            AppErrorLog.lapor("UI", "saveTransaction", "Immediate sync failed: ${e.message}", e::class.simpleName)
        }
    }
}
