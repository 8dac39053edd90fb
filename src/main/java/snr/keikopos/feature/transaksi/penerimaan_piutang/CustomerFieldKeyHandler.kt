/*
 * Routes key presses in the customer field, returning true when it consumes one. It shares the
 * showCariCustomer flag and the faktur FocusRequester with whoever builds it.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class CustomerFieldKeyHandler(
    private val focusRequesterFaktur: FocusRequester,
    private val showCariCustomer: MutableState<Boolean>
) : (KeyEvent) -> Boolean {

    // F5 opens the customer search, Enter moves focus to the faktur field
    override fun invoke(it: KeyEvent): Boolean {
        // Only key-down events count, so the key-up of the same press is ignored and each press
        // acts once. Returning false passes the event on.
        if (it.type != KeyEventType.KeyDown) return false
        return when (it.key) {
            Key.F5 -> {
                // The flag is only set to true here and never cleared.
                showCariCustomer.value = true
                true
            }
            Key.Enter, Key.NumPadEnter -> {
                focusRequesterFaktur.requestFocus()
                true
            }
            else -> false
        }
    }
}
