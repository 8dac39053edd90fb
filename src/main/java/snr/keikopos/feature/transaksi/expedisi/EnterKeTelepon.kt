package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import snr.keikopos.global.isEnterFisik

// Moves focus to the phone field when the physical Enter key goes down.
internal class EnterKeTelepon(
    private val focusTelepon: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only the KeyDown half of a press triggers the move, never the KeyUp.
        return if (event.type == KeyEventType.KeyDown && event.isEnterFisik()) {
            focusTelepon.requestFocus()
            // True marks the Enter handled, so the field does not process it too.
            true
        } else {
            // Other keys pass through unconsumed.
            false
        }
    }
}
