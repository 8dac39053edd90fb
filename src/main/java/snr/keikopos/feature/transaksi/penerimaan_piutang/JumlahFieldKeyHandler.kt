/*
 * Moves focus from the jumlah field to the FocusRequester for the ket field when Enter or
 * NumPadEnter is pressed down, and consumes that event.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class JumlahFieldKeyHandler(
    private val focusRequesterKet: FocusRequester
) : (KeyEvent) -> Boolean {

    override fun invoke(it: KeyEvent): Boolean {
        // Other keys and all key-up events return false, so they pass through unconsumed.
        return if (it.type == KeyEventType.KeyDown &&
            (it.key == Key.Enter || it.key == Key.NumPadEnter)
        ) {
            focusRequesterKet.requestFocus()
            true
        } else {
            false
        }
    }
}
