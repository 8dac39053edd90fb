/*
 * Builds the bottom-sheet and toast content for the debt payment screen. The supplier sheet sends
 * the chosen supplier to the view model. The invoice sheet shows the state's unpaid invoices as
 * picker items and maps the chosen item back to its model by id. Each sheet's visibility is a
 * caller-owned MutableState flag, and every select or dismiss handler sets it to false.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import snr.keikopos.feature.shared.CariSupplier
import snr.keikopos.feature.shared.FakturPilihan
import snr.keikopos.feature.shared.PilihFakturSheet
import snr.keikopos.feature.shared.toFakturPilihan
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.models.SupplierModel

@Composable
internal fun CustomToastContent(state: PembayaranHutangState, data: SnackbarData) {
    // The toast level comes from state at each composition.
    CustomToastSnackbar(data = data, level = state.toastLevel)
}

// ── CARI SUPPLIER SHEET ───────────────────────────────────────────────────
@Composable
internal fun CariSupplierSheet(
    viewModel: PembayaranHutangViewModel,
    showCariSupplier: MutableState<Boolean>,
    sheetScope: ColumnScope
) {
    // Remembered with no key, so recompositions reuse the lambda from the first composition.
    val onDismiss = remember { { showCariSupplier.value = false } }
    val onSelect: (SupplierModel) -> Unit = remember(viewModel) {
        { supplier ->
            viewModel.onSupplierSelected(supplier)
            // The view model gets the supplier before the sheet is hidden.
            showCariSupplier.value = false
        }
    }
    CariSupplier(onDismiss = onDismiss, onSelect = onSelect)
}

// ── SHEET FAKTUR (faktur pembelian belum lunas dari supplier terpilih) ──
// Konversi List<BeliHeadModel> → List<FakturPilihan>.
@Composable
internal fun FakturSheetContent(
    state: PembayaranHutangState,
    viewModel: PembayaranHutangViewModel,
    showPilihFaktur: MutableState<Boolean>,
    sheetScope: ColumnScope
) {
    // This is re-mapped on every composition, not remembered.
    val fakturList = state.listFaktur.map { f -> f.toFakturPilihan() }

    // Stabil onSelect — cari model faktur berdasarkan id pilihan.
    val handleSelect = remember(state, viewModel) {
        { pilihan: FakturPilihan ->
            val fakturModel = state.listFaktur.find { it.id == pilihan.id }
            // If no model has the chosen id, nothing reaches the view model.
            fakturModel?.let { viewModel.onFakturSelected(it) }
            // The sheet closes even when no model matched.
            showPilihFaktur.value = false
        }
    }

    // Stabil dismiss lambda.
    val handleDismiss = remember {
        { showPilihFaktur.value = false }
    }

    // The empty message shows only when the list is empty and no load is running.
    PilihFakturSheet(
        title = "Faktur Pembelian Belum Lunas",
        fakturList = fakturList,
        onSelect = handleSelect,
        onDismiss = handleDismiss,
        isLoading = state.isMemuatFaktur,
        emptyMessage = if (state.listFaktur.isEmpty() && !state.isMemuatFaktur)
            "Tidak ada faktur belum lunas untuk supplier ini." else null
    )
}
