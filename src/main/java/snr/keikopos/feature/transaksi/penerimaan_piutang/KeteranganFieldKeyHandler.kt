/*
 * Calls the view model's saveTransaction when Enter or NumPadEnter is pressed down in the
 * keterangan field, so Enter there saves the transaction.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class KeteranganFieldKeyHandler(
    private val viewModel: PenerimaanPiutangViewModel
) : (KeyEvent) -> Boolean {

    override fun invoke(it: KeyEvent): Boolean {
        // Checking only key-down events stops the key-up of the same press from saving a second
        // time.
        return if (it.type == KeyEventType.KeyDown &&
            (it.key == Key.Enter || it.key == Key.NumPadEnter)
        ) {
            viewModel.saveTransaction()
            true
        } else false
    }
}
