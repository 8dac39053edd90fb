/*
 * On an Enter or NumPad Enter KeyDown, passes the current search text and expiry text to the
 * onSelect callback and consumes the event.
 */
package snr.keikopos.feature.transaksi.batch

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Confirms the entered batch number and expiry date when Enter is pressed.
 */
internal class TglExpiredEnterKeyHandler(
    private val onSelect: (String, String) -> Unit,
    private val searchTextDelegate: MutableState<String>,
    private val tglExpiredDelegate: MutableState<String>
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        return if (keyEvent.type == KeyEventType.KeyDown && 
            (keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter)) {
            // The batch number comes from the search text state, which the list handlers fill.
            // Text the user typed by hand is passed unchanged.
            onSelect(batchDialogSearchText(searchTextDelegate), batchDialogTglExpired(tglExpiredDelegate))
            true
        } else {
            false
        }
    }
}
