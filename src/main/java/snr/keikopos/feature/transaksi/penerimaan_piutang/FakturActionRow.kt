/*
 * Builds the invoice part of the receivable-payment form and holds small helpers that pass field
 * edits to PenerimaanPiutangViewModel. The row reads PenerimaanPiutangState to decide which
 * buttons act, and it opens the invoice picker by setting the shared showPilihFaktur flag. The
 * payment-amount helper keeps the shown text and the view model's numeric amount in step.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import snr.keikopos.global.teksAngkaMasukan
import snr.keikopos.global.unformatAngka

// Action row for the invoice selection (clear selected invoice, search invoices) and the
// small callbacks that forward field changes to the view model.
@androidx.compose.runtime.Composable
private fun FakturActionRow(
    state: PenerimaanPiutangState,
    viewModel: PenerimaanPiutangViewModel,
    showPilihFaktur: androidx.compose.runtime.MutableState<Boolean>
) {
    androidx.compose.foundation.layout.Row(
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(snr.keikopos.global.CommonUiDimens.trailingIconGap)
    ) {
        // The cancel button appears only while an invoice is selected, and it clears the selection
        // by passing null.
        if (state.selectedFaktur != null) {
            // The click lambda is remembered per viewModel, so it stays the same instance across
            // recompositions.
            snr.keikopos.global.CustomIconButton(
                icon = androidx.compose.material.icons.Icons.Default.Cancel,
                onClick = remember(viewModel) { { viewModel.onFakturSelected(null) } },
                contentDescription = "Batalkan pilihan faktur",
                iconBoxSize = 28.dp,
                tooltipText = "Batalkan pilihan faktur (opsional)"
            )
        }
        // The lambda is keyed on state, so it is rebuilt when state changes and checks the current
        // selectedCustomer.
        snr.keikopos.global.CustomIconButton(
            icon = androidx.compose.material.icons.Icons.Default.Search,
            onClick = remember(state) { {
                // Without a selected customer, the click does nothing and the picker stays closed.
                if (state.selectedCustomer != null) showPilihFaktur.value = true
            } },
            contentDescription = "Cari faktur",
            iconTint = androidx.compose.material3.MaterialTheme.colorScheme.primary,
            tooltipText = "Cari faktur belum lunas"
        )
    }
}

// No-op text callback.
private fun ignoreFirstText(it: String) {
}

// No-op text callback.
private fun ignoreSecondText(it: String) {
}

private fun jumlahBayarChange(
    viewModel: PenerimaanPiutangViewModel,
    teksBayar: androidx.compose.runtime.MutableState<String>,
    it: String
) {
    // The field keeps the text as formatted by teksAngkaMasukan, so the user sees the formatted
    // form.
    teksBayar.value = teksAngkaMasukan(it)
    // The formatting is stripped before parsing, and a null or unparsable result is sent as 0.0.
    viewModel.onJumlahChange(unformatAngka(teksBayar.value)?.toDoubleOrNull() ?: 0.0)
}

/**
 * This helper and those after it pass their value to the matching view-model handler unchanged.
 */
private fun metodeBayarChange(viewModel: PenerimaanPiutangViewModel, key: String) {
    viewModel.onMetodeBayarChange(key)
}

private fun noBgChange(viewModel: PenerimaanPiutangViewModel, it: String) {
    viewModel.onNoBGChange(it)
}

private fun bankBgChange(viewModel: PenerimaanPiutangViewModel, it: String) {
    viewModel.onBankBGChange(it)
}

private fun tglBgChange(viewModel: PenerimaanPiutangViewModel, it: String) {
    viewModel.onTglBGChange(it)
}

private fun jatuhTempoBgChange(viewModel: PenerimaanPiutangViewModel, it: String) {
    viewModel.onJatuhTempoBGChange(it)
}

private fun bankChange(viewModel: PenerimaanPiutangViewModel, it: String) {
    viewModel.onBankChange(it)
}

private fun keteranganChange(viewModel: PenerimaanPiutangViewModel, it: String) {
    viewModel.onKeteranganChange(it)
}
