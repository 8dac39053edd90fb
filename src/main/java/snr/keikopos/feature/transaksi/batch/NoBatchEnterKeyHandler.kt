/*
 * On an Enter or NumPad Enter KeyDown, moves focus to the expiry date field and consumes the
 * event. Other keys and key-up events are not consumed.
 */
package snr.keikopos.feature.transaksi.batch

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Moves focus to the expiry date field when Enter is pressed.
 */
internal class NoBatchEnterKeyHandler(
    private val tglExpiredFocus: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Only KeyDown is checked, so the matching key-up event returns false.
        return if (keyEvent.type == KeyEventType.KeyDown && 
            (keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter)) {
            tglExpiredFocus.requestFocus()
            true
        } else {
            false
        }
    }
}
