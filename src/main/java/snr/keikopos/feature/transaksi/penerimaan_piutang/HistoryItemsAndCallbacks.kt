/*
 * Routes the history screen's UI events into PenerimaanPiutangViewModel and renders the history
 * sheet, list rows and receipt total. Scanner and date-range callbacks call the view model first
 * and only then clear their MutableState visibility flag, so the overlay closes after the new
 * criteria are applied. Sort callbacks write straight into shared MutableState holders that other
 * composables read. History rows and the total row take their data from PenerimaanPiutangState.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.PiutangModel

// Scanner, date-range, sort and history-list callbacks plus the sheet and total
// row composables. Members declared elsewhere in this file that this code uses:
//   @Composable fun HistorySection(viewModel: PenerimaanPiutangViewModel, modifier: Modifier = Modifier)
//   @Composable internal fun HistoryDialogContent(viewModel: PenerimaanPiutangViewModel, showHistoryDialog: MutableState<Boolean>)
@Composable
private fun ColumnScope.sheetContent(
    viewModel: PenerimaanPiutangViewModel,
    showHistoryDialog: MutableState<Boolean>
) {
    // The Surface fills the column, inset by 16dp on every side, and clips
    // HistoryDialogContent to its rounded corners.
    Surface(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        shape = RoundedCornerShape(16.dp)
    ) {
        HistoryDialogContent(viewModel, showHistoryDialog)
    }
}

/**
 * Applies a scanned barcode as the customer code and then hides the scanner.
 */
private fun scannerResult(
    viewModel: PenerimaanPiutangViewModel,
    showScanner: MutableState<Boolean>,
    barcode: String
) {
    viewModel.onCustomerKodeScan(barcode)
    showScanner.value = false
}

/**
 * The start value f is passed unchanged. Because take(10) never pads, an end value shorter than 10
 * characters passes unchanged, while a 16-character one keeps only its first 10.
 */
private fun dateRangeChosen(
    viewModel: PenerimaanPiutangViewModel,
    showDateRangePicker: MutableState<Boolean>,
    f: String,
    t: String
) {
    // Only the first 10 characters of the end value are passed on
    viewModel.applyCustomDateRange(f, t.take(10))
    // The picker is hidden only after the range has been applied.
    showDateRangePicker.value = false
}

/**
 * Submitting the search from the keyboard reloads the history list through the view model.
 */
private fun searchSubmit(viewModel: PenerimaanPiutangViewModel, keyboardScope: KeyboardActionScope) {
    viewModel.loadHistory()
}

/**
 * Writing the chosen sort key into the shared state recomposes every composable that reads it.
 */
private fun urutSelected(urut: MutableState<String>, it: String) {
    urut.value = it

}

/**
 * Stores the chosen sort-direction flag in shared state.
 */
private fun urutNaikSelected(urutNaik: MutableState<Boolean>, it: Boolean) {
    urutNaik.value = it
}

/**
 * Stores the sort key in the same way as urutSelected, for a second selection control.
 */
private fun urutSelectedAgain(urut: MutableState<String>, it: String) {
    urut.value = it
}

/**
 * Stores the direction flag in the same way as urutNaikSelected.
 */
private fun urutNaikSelectedAgain(urutNaik: MutableState<Boolean>, it: Boolean) {
    urutNaik.value = it
}

/**
 * Passes the entry to the view model's delete.
 */
private fun deleteHistoryItem(viewModel: PenerimaanPiutangViewModel, it: PiutangModel) {
    viewModel.deleteHistory(it)
}

/**
 * Passes the entry to the view model's undelete.
 */
private fun undeleteHistoryItem(viewModel: PenerimaanPiutangViewModel, it: PiutangModel) {
    viewModel.undeleteHistory(it)
}

/**
 * Each row looks up its entry by index, so a list of 3 entries gives rows 0, 1 and 2. Each row's
 * delete and undelete lambdas capture that row's own entry.
 */
internal fun LazyListScope.historyItems(
    listTampil: List<PiutangModel>,
    state: PenerimaanPiutangState,
    viewModel: PenerimaanPiutangViewModel
) {
    // With a null key, rows are identified by position only.
    items(
        listTampil.size,
        key = null,
        contentType = { null },
        itemContent = {
            val piutang = listTampil[it]
            HistoryListItem(
                piutang = piutang,
                formatNomor = state.showInvoiceAsNumbers,
                onDelete = { viewModel.deleteHistory(piutang) },
                onUndelete = { viewModel.undeleteHistory(piutang) },
                modifier = Modifier.padding(start = 4.dp, end = 4.dp, top = 2.dp)
            )
        }
    )
}

/**
 * Shows a right-aligned bold label followed by state.totalSum, formatted by formatCurrency in the
 * primary color.
 */
@Composable
private fun totalRow(state: PenerimaanPiutangState) {
    Row(
        modifier = Modifier.padding(CommonUiDimens.spacingMd).fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ){
        Text(
            text = "Total Penerimaan : ",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = formatCurrency(state.totalSum),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.titleLarge
        )
    }
}

/**
 * Forwards the new page index unchanged to the caller's handler.
 */
private fun pageChanged(onPageChange: (Int) -> Unit, it: Int) {
    onPageChange(it)
}
