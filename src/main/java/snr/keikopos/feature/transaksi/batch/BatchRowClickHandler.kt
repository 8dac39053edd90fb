/*
 * Created per list row, each instance holds that row's index and batch. A click updates the shared
 * selection, search text and expiry text, then focuses the expiry field. These are the same steps
 * BatchListKeyHandler takes on Enter.
 */
package snr.keikopos.feature.transaksi.batch

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import snr.keikopos.db.entities.BatchStockEntity

/**
 * Selects the clicked batch and moves focus to the expiry date field.
 */
internal class BatchRowClickHandler(
    private val index: Int,
    private val batch: BatchStockEntity,
    private val tglExpiredFocus: FocusRequester,
    private val selectedIndexDelegate: MutableIntState,
    private val searchTextDelegate: MutableState<String>,
    private val tglExpiredDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setBatchDialogSelectedIndex(selectedIndexDelegate, index)
        setBatchDialogSearchText(searchTextDelegate, batch.noBatch)
        // A null expiry date becomes an empty string.
        setBatchDialogTglExpired(tglExpiredDelegate, batch.tglExpired ?: "")
        tglExpiredFocus.requestFocus()
    }
}
