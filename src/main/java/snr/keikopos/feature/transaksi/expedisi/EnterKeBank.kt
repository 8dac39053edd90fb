package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import snr.keikopos.global.isEnterFisik

// Moves focus to the bank field when the physical Enter key goes down.
internal class EnterKeBank(
    private val focusBank: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // One press produces KeyDown and KeyUp, and only KeyDown is acted on.
        return if (event.type == KeyEventType.KeyDown && event.isEnterFisik()) {
            focusBank.requestFocus()
            // Consumed here, so the current field does not also handle the Enter.
            true
        } else {
            // Non-matching events fall through.
            false
        }
    }
}
