package snr.keikopos.shared.repository

/** A repository whose rows not yet synced can be sent to the pusat. */
interface UnsyncedUpload {
    suspend fun uploadUnsynced()
}

/** Sends the unsynced rows of each repository in turn; a failed upload is logged and the others still run. */
class SyncEngine(private val repositories: List<UnsyncedUpload>) {
    suspend fun sync() {
        repositories.forEach {
            try {
                it.uploadUnsynced()
            } catch (e: Exception) {
                // Only the exception's class name goes in as stackInfo, not the trace; the next
                // repository still runs.
                AppErrorLog.lapor("SyncEngine", "sync", "Upload gagal: ${e.message}", e::class.simpleName)
            }
        }
    }
}
