/*
 * Key handler that, on an Enter or numpad Enter key-down, sets showPilihFaktur to true when state
 * has a selectedSupplier; every other event is returned unhandled.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class FakturFieldKeyHandler(
    private val state: PembayaranHutangState,
    private val showPilihFaktur: MutableState<Boolean>
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // Returning true marks the event as consumed so it stops there; key-up events and other
        // keys return false and pass on.
        return if (
            event.type == KeyEventType.KeyDown &&
            (event.key == Key.Enter || event.key == Key.NumPadEnter)
        ) {
            // Enter is consumed even when no supplier is selected yet
            if (state.selectedSupplier != null) {
                // Writing the shared MutableState makes any composable reading showPilihFaktur
                // recompose.
                showPilihFaktur.value = true
            }
            true
        } else false
    }
}
