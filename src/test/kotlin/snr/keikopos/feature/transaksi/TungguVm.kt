package snr.keikopos.feature.transaksi

import android.database.sqlite.SQLiteOpenHelper
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import snr.keikopos.stubs.PusatServer

/** Runs the main looper (the view models' scope) until [kondisi] holds; Room answers from its own threads. */
fun tunggu(kondisi: () -> Boolean) {
    val batas = System.currentTimeMillis() + 10_000
    while (!kondisi()) {
        check(System.currentTimeMillis() < batas) { "kondisi tidak tercapai" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** True when the central-server stand-in has received row [kunci] of [tabel]. Read through the stand-in's
 *  own helper: it stays open from the first test of the JVM, whose data directory differs from this test's. */
fun diPusat(tabel: String, kunci: String): Boolean {
    val helper = PusatServer::class.java.getDeclaredField("helper").apply { isAccessible = true }.get(null) as SQLiteOpenHelper
    return helper.readableDatabase.rawQuery("SELECT 1 FROM kiriman WHERE tabel = ? AND kunci = ?", arrayOf(tabel, kunci)).use { it.moveToFirst() }
}
