package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import snr.keikopos.global.isEnterFisik

// Moves focus to the account name field when the physical Enter key goes down.
internal class EnterKeNamaRekening(
    private val focusNamaRekening: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown is matched, so one press moves focus once rather than again on KeyUp.
        return if (event.type == KeyEventType.KeyDown && event.isEnterFisik()) {
            focusNamaRekening.requestFocus()
            // Returning true consumes the Enter, so the field gets no default Enter handling.
            true
        } else {
            // Other keys return false and pass through to the field.
            false
        }
    }
}
