package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import snr.keikopos.global.isEnterFisik

// Moves focus to the address field when the physical Enter key goes down.
internal class EnterKeAlamat(
    private val focusAlamat: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Matching only KeyDown keeps one press from firing twice through its KeyUp.
        return if (event.type == KeyEventType.KeyDown && event.isEnterFisik()) {
            focusAlamat.requestFocus()
            // Consuming the Enter stops the current field from handling it as well.
            true
        } else {
            // Everything else is left unconsumed.
            false
        }
    }
}
