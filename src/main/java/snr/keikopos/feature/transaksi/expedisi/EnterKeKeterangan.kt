package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import snr.keikopos.global.isEnterFisik

// Moves focus to the description field when the physical Enter key goes down.
internal class EnterKeKeterangan(
    private val focusKeterangan: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // KeyDown alone is checked, so a single press acts once even though KeyUp follows.
        return if (event.type == KeyEventType.KeyDown && event.isEnterFisik()) {
            focusKeterangan.requestFocus()
            // True consumes the Enter, so it is not handled further by the current field.
            true
        } else {
            // Unmatched events stay unconsumed for normal typing.
            false
        }
    }
}
