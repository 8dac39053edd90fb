package snr.keikopos.global

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key

/** True for the Enter keys of a keyboard (main or numeric pad), not an IME action. */
fun isEnterFisik(event: KeyEvent): Boolean = event.key == Key.Enter || event.key == Key.NumPadEnter

/**
 * The extension needs its own JVM name so it does not clash with the top-level
 * isEnterFisik(KeyEvent).
 */
@JvmName("isEnterFisikDari")
fun KeyEvent.isEnterFisik(): Boolean = isEnterFisik(this)
