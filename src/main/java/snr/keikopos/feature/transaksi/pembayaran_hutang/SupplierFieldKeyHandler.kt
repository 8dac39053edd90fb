/*
 * Key handler that, on key-down, maps F5 to setting showCariSupplier to true and Enter or numpad
 * Enter to requesting focus through focusRequesterFaktur, consuming both.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class SupplierFieldKeyHandler(
    private val focusRequesterFaktur: FocusRequester,
    private val showCariSupplier: MutableState<Boolean>

) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {

        // Key-up events leave early as unhandled, so each press acts once.
        if (event.type != KeyEventType.KeyDown) return false

        return when (event.key) {

            Key.F5 -> {
                showCariSupplier.value = true
                true
            }

            Key.Enter,
            Key.NumPadEnter -> {
                focusRequesterFaktur.requestFocus()
                true
            }

            else -> false
        }
    }
}
