/*
 * Supplies the Compose pieces and small event handlers for the debt payment history screen. Most
 * handlers either forward a UI event to PembayaranHutangViewModel or write into a MutableState
 * owned by the caller. HistoryListItems emits one lazy-list row per entry of listTampil. Each row
 * goes through HistoryItemContent into a card, and HistoryTotalRow shows state.totalSum formatted
 * as currency.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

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
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.HutangModel

/**
 * Wraps HistoryDialogContent in a rounded Surface that fills the column with 16dp padding, passing
 * viewModel and showHistoryDialog on unchanged.
 */
@Composable
private fun ColumnScope.PembayaranHutangSheet(
    viewModel: PembayaranHutangViewModel,
    showHistoryDialog: MutableState<Boolean>,
) {
    Surface(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        shape = RoundedCornerShape(16.dp)
    ) {
        HistoryDialogContent(viewModel, showHistoryDialog)
    }
}

private object DateRangePickerHandlers {
    // Applies the picked range (only the first 10 characters of the end value) and closes the picker.
    fun applyDateRangeFromPicker(
        viewModel: PembayaranHutangViewModel,
        showDateRangePicker: MutableState<Boolean>,
        f: String,
        t: String,
    ) {
        // A longer end value is cut to its first 10 characters, while a shorter one passes through
        // whole. The start value is never trimmed.
        viewModel.applyCustomDateRange(f, t.take(10))
        showDateRangePicker.value = false
    }
}

internal object PembayaranHutangHistorySection {
    /**
     * The keyboard action scope is not read here: pressing Done only reloads the history from the
     * view model.
     */
    fun HistoryKeyboardDone(viewModel: PembayaranHutangViewModel, scope: KeyboardActionScope) {
        viewModel.loadHistory()
    }

    fun onUrutChanged(urut: MutableState<String>, it: String) {
        urut.value = it
    }

    fun onUrutNaikChanged(urutNaik: MutableState<Boolean>, it: Boolean) {
        urutNaik.value = it
    }

    fun deleteHistoryItem(viewModel: PembayaranHutangViewModel, it: HutangModel) {
        viewModel.deleteHistory(it)
    }

    fun undeleteHistoryItem(viewModel: PembayaranHutangViewModel, it: HutangModel) {
        viewModel.undeleteHistory(it)
    }

    fun LazyListScope.HistoryListItems(
        listTampil: List<HutangModel>,
        state: PembayaranHutangState,
        viewModel: PembayaranHutangViewModel,
    ) {
        // Items get no keys, so rows are identified by position alone. An empty list emits no
        // rows.
        items(listTampil.size) { index ->
            HistoryItemContent(listTampil, state, viewModel, index)
        }
    }
}

// One history card: the payment at [index] of [listTampil], with its delete or restore button.
@Composable
private fun HistoryItemContent(
    listTampil: List<HutangModel>,
    state: PembayaranHutangState,
    viewModel: PembayaranHutangViewModel,
    index: Int,
) {
    CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        // HistoryCardContent returns a composable lambda, and the trailing () invokes it
        // immediately inside the card.
        HistoryCardContent(listTampil[index], state, viewModel)()
    }
}

@Composable
internal fun HistoryTotalRow(state: PembayaranHutangState) {
    // Arrangement.End pushes the label and amount to the right edge, vertically centred on each
    // other.
    Row(
        Modifier
            .padding(CommonUiDimens.spacingMd)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("Total Pembayaran : ", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Text(
            formatCurrency(state.totalSum),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.titleLarge
        )
    }
}

private object HistoryPageHandlers {
    /**
     * Passes the new page number to the caller's callback unchanged.
     */
    fun onPageChanged(onPageChange: (Int) -> Unit, it: Int) {
        onPageChange(it)
    }
}
