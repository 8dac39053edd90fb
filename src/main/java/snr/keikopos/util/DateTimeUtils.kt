package snr.keikopos.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Locale.US keeps the digits ASCII on any device, so stored dates sort and compare as text.
 */
object DateTimeUtils {
    /** Now as "yyyy-MM-dd HH:mm:ss", the form every transaction's tanggal is stored in. */
    fun getCurrentDateTimeString(): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
}
