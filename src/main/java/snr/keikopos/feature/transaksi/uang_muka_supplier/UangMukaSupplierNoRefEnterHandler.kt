/*
 * Key handler for the reference-number field. A key-down that isEnterFisik accepts moves focus to
 * the keterangan field and consumes the event.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import snr.keikopos.global.isEnterFisik

class UangMukaSupplierNoRefEnterHandler(
    private val focusKeterangan: FocusRequester
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // The type check makes only the key-down act. Its key-up returns false, like any other
        // key.
        return if (event.type == KeyEventType.KeyDown && isEnterFisik(event)) {
            focusKeterangan.requestFocus()
            true
        } else {
            false
        }
    }

}
