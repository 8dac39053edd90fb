/*
 * Key listener for an amount field: a key-down of Enter or numpad Enter requests focus on the
 * given requester and returns true to consume it; key-ups and every other key return false and
 * pass on.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class JumlahFieldKeyHandler(
    private val focusRequesterKet: FocusRequester
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        return if (
            event.type == KeyEventType.KeyDown &&
            (event.key == Key.Enter || event.key == Key.NumPadEnter)
        ) {
            focusRequesterKet.requestFocus()
            true
        } else false
    }
}
