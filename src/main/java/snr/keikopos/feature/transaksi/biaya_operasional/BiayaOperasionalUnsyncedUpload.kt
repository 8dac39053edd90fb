/*
 * Uploads the unsynced operational-cost transactions through the repository right after a save,
 * without letting a failure reach the caller.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import kotlinx.coroutines.CoroutineScope
import snr.keikopos.shared.repository.AppErrorLog

internal class BiayaOperasionalUnsyncedUpload(
    private val viewModel: BiayaOperasionalViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Sync failures are only logged; the transaction stays saved locally
        try {
            viewModel.biayaRepository.uploadUnsynced()
        } catch (e: Exception) {
            println("Immediate sync failed: ${e.message}")
            // Besides the console print, the failure is reported with the tags "UI" and
            // "saveTransaction" and the exception's simple class name.
            AppErrorLog.lapor(
                "UI",
                "saveTransaction",
                "Immediate sync failed: ${e.message}",
                e::class.simpleName
            )
        }
    }
}
