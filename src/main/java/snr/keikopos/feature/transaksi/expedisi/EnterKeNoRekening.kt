package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import snr.keikopos.global.isEnterFisik

// Moves focus to the account number field when the physical Enter key goes down.
internal class EnterKeNoRekening(
    private val focusNoRekening: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Restricting to KeyDown prevents a second focus request from the same key's KeyUp.
        return if (event.type == KeyEventType.KeyDown && event.isEnterFisik()) {
            focusNoRekening.requestFocus()
            // Returning true consumes the Enter, so the field does not handle it.
            true
        } else {
            // Other keys continue unconsumed.
            false
        }
    }
}
