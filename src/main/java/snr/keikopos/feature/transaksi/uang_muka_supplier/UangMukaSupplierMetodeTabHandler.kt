/*
 * Key handler for the metode field. On a Tab key-down it moves focus to the reference-number field
 * and reports the event as consumed.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class UangMukaSupplierMetodeTabHandler(
    private val focusNoRef: FocusRequester
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // Returning true stops the default Tab traversal. Key-up events and every other key return
        // false and pass through untouched.
        return if (event.type == KeyEventType.KeyDown && event.key == Key.Tab) {
            focusNoRef.requestFocus()
            true
        } else false
    }

}
