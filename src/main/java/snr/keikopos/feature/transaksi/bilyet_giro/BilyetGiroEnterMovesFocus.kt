package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import snr.keikopos.global.isEnterFisik

/**
 * Key handler that moves focus to the next field when the Enter key is pressed.
 */
internal class BilyetGiroEnterMovesFocus(
    private val nextFocus: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown counts, so a single press moves focus once and not again on release.
        if (event.type == KeyEventType.KeyDown && isEnterFisik(event)) {
            nextFocus.requestFocus()
            // Returning true consumes the Enter, so the focused text field never receives it.
            return true
        }
        // Returning false lets other handlers receive every other key.
        return false
    }
}
