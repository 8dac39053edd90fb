/*
 * Key handler for the nominal field. A key-down accepted by isEnterFisik sends focus on to the
 * reference-number field and is reported as consumed.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import snr.keikopos.global.isEnterFisik

class UangMukaSupplierNominalEnterHandler(
    private val focusNoRef: FocusRequester
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // Only the key-down is acted on. The matching key-up and all other events return false, so
        // other handlers still see them.
        return if (event.type == KeyEventType.KeyDown && isEnterFisik(event)) {
            focusNoRef.requestFocus()
            true
        } else {
            false
        }
    }

}
