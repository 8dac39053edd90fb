/*
 * Key handler that calls viewModel.saveTransaction on an Enter or numpad Enter key-down and
 * consumes that event; any other event returns false.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class KeteranganFieldKeyHandler(
    private val viewModel: PembayaranHutangViewModel
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down is matched, so the key-up of the same press does not start a second save.
        return if (
            event.type == KeyEventType.KeyDown &&
            (event.key == Key.Enter || event.key == Key.NumPadEnter)
        ) {
            viewModel.saveTransaction()
            true
        } else false
    }
}
