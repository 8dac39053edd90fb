/*
 * Renders the receivable-payment screen's snackbar and its two bottom sheets, one for picking a
 * customer and one for picking an unpaid sales invoice. The caller owns each sheet's visibility
 * flag as a MutableState<Boolean>, and each sheet sets it to false on dismiss or after a
 * selection. Selections are forwarded to PenerimaanPiutangViewModel.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import snr.keikopos.feature.shared.CariCustomer
import snr.keikopos.feature.shared.FakturPilihan
import snr.keikopos.feature.shared.PilihFakturSheet
import snr.keikopos.feature.shared.toFakturPilihan
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.models.CustomerModel

// ─────────────────────────────────────────────
// Snackbar
// ─────────────────────────────────────────────

@Composable
internal fun toastSnackbarContent(
    state: PenerimaanPiutangState,
    data: SnackbarData
) {
    // The snackbar's level comes from screen state, not from the SnackbarData.
    CustomToastSnackbar(data, state.toastLevel)
}

// ─────────────────────────────────────────────
// Customer Search
// ─────────────────────────────────────────────

@Composable
internal fun ColumnScope.customerSearchSheet(
    viewModel: PenerimaanPiutangViewModel,
    showCariCustomer: MutableState<Boolean>
) {
    // Remembered lambdas keep stable callbacks across recompositions; onCustomerSelected is
    // rebuilt only when viewModel changes.
    CariCustomer(
        onDismiss = remember { { showCariCustomer.value = false } },
        onCustomerSelected = remember(viewModel) {
            { customer: CustomerModel ->
                viewModel.onCustomerSelected(customer)
                showCariCustomer.value = false
            }
        }
    )
}

// ─────────────────────────────────────────────
// Faktur Selection
// ─────────────────────────────────────────────

@Composable
internal fun ColumnScope.fakturSelectionSheet(
    state: PenerimaanPiutangState,
    viewModel: PenerimaanPiutangViewModel,
    showPilihFaktur: MutableState<Boolean>
) {
    // Remapped on every recomposition, keeping the list's order.
    val fakturList = state.listFaktur.map { it.toFakturPilihan() }
    // With an empty list still loading, isEmpty is false, so no empty message shows during
    // loading.
    val isEmpty = state.listFaktur.isEmpty() && !state.isMemuatFaktur

    // onSelect is keyed on state so its id lookup searches the current listFaktur and hands the
    // original item to the view model.
    PilihFakturSheet(
        title = "Faktur Penjualan Belum Lunas",
        fakturList = fakturList,
        onSelect = remember(state, viewModel) {
            { pilihan: FakturPilihan ->
                state.listFaktur.find { it.id == pilihan.id }
                    ?.let { viewModel.onFakturSelected(it) }
                // Closes the sheet even when no item matches the id, and the view model is then
                // not called.
                showPilihFaktur.value = false
            }
        },
        onDismiss = remember { { showPilihFaktur.value = false } },
        isLoading = state.isMemuatFaktur,
        emptyMessage = if (isEmpty) "Tidak ada faktur belum lunas untuk customer ini." else null
    )
}
