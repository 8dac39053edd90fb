package snr.keikopos.shared.repository

import android.util.Log

/** The app's error log: each report goes to the Android log under the tag "AppErrorLog". */
object AppErrorLog {
    fun lapor(sumber: String, fungsi: String, pesan: String, stackInfo: String?) {
        // Without stackInfo, the trailing " (...)" part is left off entirely.
        Log.e("AppErrorLog", "[$sumber] $fungsi: $pesan" + (stackInfo?.let { " ($it)" } ?: ""))
    }
}
