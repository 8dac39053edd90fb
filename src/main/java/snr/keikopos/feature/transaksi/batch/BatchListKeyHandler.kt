/*
 * Handles key presses in the batch list through the selection index, search text and expiry text
 * states it is given, the same states BatchRowClickHandler works on. Down and Up move the index
 * with wrap-around. Enter copies a batch's number and expiry date into the text states and then
 * moves focus to the expiry field. Returning true consumes the event, and returning false lets
 * other handlers see it.
 */
package snr.keikopos.feature.transaksi.batch

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import snr.keikopos.db.entities.BatchStockEntity

/**
 * Keyboard navigation of the batch list: Up/Down move the selection (wrapping around),
 * Enter takes over the selected batch, or the only one if nothing valid is selected.
 */
internal class BatchListKeyHandler(
    private val filteredBatches: List<BatchStockEntity>,
    private val tglExpiredFocus: FocusRequester,
    private val selectedIndexDelegate: MutableIntState,
    private val searchTextDelegate: MutableState<String>,
    private val tglExpiredDelegate: MutableState<String>
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        return when {
            keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionDown -> {
                // With an empty list, the event is not consumed and the index stays as it is.
                if (filteredBatches.isNotEmpty()) {
                    // The modulo wraps the last row back to the first. With 3 batches, index 2
                    // becomes (2+1)%3 = 0. An index of -1 becomes 0.
                    setBatchDialogSelectedIndex(selectedIndexDelegate, (batchDialogSelectedIndex(selectedIndexDelegate) + 1) % filteredBatches.size)
                    true
                } else false
            }
            keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionUp -> {
                if (filteredBatches.isNotEmpty()) {
                    // Any index at or below zero jumps to the last row. With 3 batches, index 0 or
                    // -1 becomes 2, and index 2 becomes 1.
                    setBatchDialogSelectedIndex(selectedIndexDelegate, if (batchDialogSelectedIndex(selectedIndexDelegate) <= 0) filteredBatches.size - 1 else batchDialogSelectedIndex(selectedIndexDelegate) - 1)
                    true
                } else false
            }
            keyEvent.type == KeyEventType.KeyDown && (keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter) -> {
                // The range check guards against a stale or negative index, for example after the
                // filtered list has shrunk.
                if (batchDialogSelectedIndex(selectedIndexDelegate) in filteredBatches.indices) {
                    val b = filteredBatches[batchDialogSelectedIndex(selectedIndexDelegate)]
                    setBatchDialogSearchText(searchTextDelegate, b.noBatch)
                    // A null expiry date is stored as an empty string.
                    setBatchDialogTglExpired(tglExpiredDelegate, b.tglExpired ?: "")
                    tglExpiredFocus.requestFocus()
                } else if (filteredBatches.size == 1) {
                    val b = filteredBatches[0]
                    setBatchDialogSearchText(searchTextDelegate, b.noBatch)
                    setBatchDialogTglExpired(tglExpiredDelegate, b.tglExpired ?: "")
                    tglExpiredFocus.requestFocus()
                }
                // Enter is always consumed, even when neither branch ran.
                true
            }
            else -> false
        }
    }
}
