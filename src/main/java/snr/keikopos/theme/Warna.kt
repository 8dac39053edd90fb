package snr.keikopos.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp

/** A status colour pair: [ink] for text and icon, [container] for the badge behind it. */
data class StatusRona(val ink: Color, val container: Color)

/** A calm green for amounts received or paid. */
val successSoft = Color(0xFF2E7D32)

/** The colours of a status: failed/deleted red, paid/cashed green, active or info blue, others grey. */
@Composable
fun statusRona(kunci: String): StatusRona {
    val warna = MaterialTheme.colorScheme
    /**
     * The key is upper-cased first, so "lunas" or "Lunas" gets the same green as "LUNAS". Any key
     * not listed, a blank one included, falls to the grey onSurfaceVariant pair rather than
     * failing.
     */
    return when (kunci.uppercase()) {
        "GAGAL", "DELETED", "DIHAPUS", "TOLAK", "JATUH_TEMPO" -> StatusRona(warna.error, warna.errorContainer)
        "LUNAS", "CAIR" -> StatusRona(successSoft, successSoft.copy(alpha = 0.15f))
        "INFO", "AKTIF", "BEREDAR" -> StatusRona(warna.primary, warna.primaryContainer)
        else -> StatusRona(warna.onSurfaceVariant, warna.surfaceVariant)
    }
}

/** This fill made firmer: opaque and a shade darker, for a summary card that must stand out. */
fun Color.isianTegas(): Color = lerp(copy(alpha = 1f), Color.Black, 0.08f)
