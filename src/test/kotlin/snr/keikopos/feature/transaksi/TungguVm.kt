package snr.keikopos.feature.transaksi

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import snr.keikopos.stubs.PusatServer

/** Runs the main looper (the view models' scope) until [kondisi] holds; Room answers from its own threads. */
fun tunggu(kondisi: () -> Boolean) {
    // Ten seconds. After that, check fails with "kondisi tidak tercapai".
    val batas = System.currentTimeMillis() + 10_000
    while (!kondisi()) {
        check(System.currentTimeMillis() < batas) { "kondisi tidak tercapai" }
        // Idling runs the queued main-looper work. The short sleep gives Room's threads time to
        // finish their part.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** True when the central-server stand-in has received row [kunci] of [tabel]. */
fun diPusat(tabel: String, kunci: String): Boolean {
    val file = RuntimeEnvironment.getApplication().getDatabasePath(PusatServer.NAMA_DATABASE)
    if (!file.exists()) return false
    // The stand-in may have made the file but not yet its table: that counts as nothing received.
    return runCatching {
        // Opened read-only, so polling never changes the PusatServer database.
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT 1 FROM kiriman WHERE tabel = ? AND kunci = ?", arrayOf(tabel, kunci)).use { it.moveToFirst() }
        }
    }.getOrDefault(false)
}
