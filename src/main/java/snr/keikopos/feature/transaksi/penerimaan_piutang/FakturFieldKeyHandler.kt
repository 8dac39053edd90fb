/*
 * Sets the shared showPilihFaktur flag when Enter or NumPadEnter is pressed down in the faktur
 * field, but only if the state has a selectedCustomer.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class FakturFieldKeyHandler(
    private val state: PenerimaanPiutangState,
    private val showPilihFaktur: MutableState<Boolean>
) : (KeyEvent) -> Boolean {

    // Enter is consumed even when no customer is selected yet
    override fun invoke(it: KeyEvent): Boolean {
        return if (it.type == KeyEventType.KeyDown &&
            (it.key == Key.Enter || it.key == Key.NumPadEnter)
        ) {
            // When selectedCustomer is null, showPilihFaktur is left untouched. The flag is only
            // set to true here and never reset.
            if (state.selectedCustomer != null) {
                showPilihFaktur.value = true
            }
            true
        } else false
    }
}
