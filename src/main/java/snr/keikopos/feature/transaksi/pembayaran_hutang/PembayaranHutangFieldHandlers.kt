/*
 * Routes edits from the debt-payment form's fields to the view model and draws the invoice field's
 * trailing buttons. The amount is reformatted for display, stored in the caller's text state, and
 * then parsed to a number for the view model. The payment key becomes an on/off card-payment flag.
 * The other text fields pass their raw strings straight through.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.teksAngkaMasukan
import snr.keikopos.global.unformatAngka

// Formats the typed amount, keeps it as text and passes the parsed number on.
internal fun onJumlahTextChange(
    viewModel: PembayaranHutangViewModel,
    teksBayarState: MutableState<String>,
    value: String,
) {
    // The formatted text is what the field shows, so it is written back before parsing and the
    // cursor sees the reformatted value.
    val numeric = teksAngkaMasukan(value)
    teksBayarState.value = numeric

    // Formatting is stripped again so the string can be read as a Double.
    val clean = unformatAngka(numeric)
    // When the text is unreadable or the unformat step yields null, zero is sent, so clearing the
    // field resets the amount to 0.0.
    val jumlahBayar = clean?.toDoubleOrNull() ?: 0.0
    viewModel.onJumlahChange(jumlahBayar)
}

// Edits to this field are ignored.
private fun ignoreTextChange(value: String) {
}

// Edits to this field are ignored.
private fun ignoreOtherTextChange(value: String) {
}

internal fun onPaymentKeyChange(
    viewModel: PembayaranHutangViewModel,
    key: String,
) {
    // Only the exact key "non_tunai" turns card payment on; every other key turns it off.
    viewModel.toggleCardPayment(key == "non_tunai")
}

internal fun onNoBgChanged(
    viewModel: PembayaranHutangViewModel,
    value: String,
) {
    viewModel.onNoBGChange(value)
}

internal fun onBankBgChanged(
    viewModel: PembayaranHutangViewModel,
    value: String,
) {
    viewModel.onBankBGChange(value)
}

/**
 * Dates go to the view model as typed strings; no parsing happens here.
 */
internal fun onTglBgChanged(
    viewModel: PembayaranHutangViewModel,
    value: String,
) {
    viewModel.onTglBGChange(value)
}

internal fun onJatuhTempoBgChanged(
    viewModel: PembayaranHutangViewModel,
    value: String,
) {
    viewModel.onJatuhTempoBGChange(value)
}

internal fun onBankChanged(
    viewModel: PembayaranHutangViewModel,
    value: String,
) {
    viewModel.onBankChange(value)
}

internal fun onKeteranganChanged(
    viewModel: PembayaranHutangViewModel,
    value: String,
) {
    viewModel.onKeteranganChange(value)
}

// Trailing buttons of the invoice field: clear the chosen invoice, or open the
// invoice picker once a supplier is chosen.
@Composable
private fun FakturTrailingActions(
    state: PembayaranHutangState,
    viewModel: PembayaranHutangViewModel,
    showPilihFaktur: MutableState<Boolean>,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.trailingIconGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The cancel button exists only while an invoice is chosen, and passing null clears that
        // choice.
        if (state.selectedFaktur != null) {
            CustomIconButton(
                imageVector = Icons.Default.Cancel,
                onClick = remember(viewModel) { { viewModel.onFakturSelected(null) } },
                contentDescription = "Batalkan pilihan faktur",
                size = 28.dp,
                keteranganTambahan = "Batalkan pilihan faktur (opsional)",
            )
        }
        // The lambda is remembered per state, so it reads the current supplier; with no supplier
        // chosen, clicking does nothing.
        CustomIconButton(
            imageVector = Icons.Default.Search,
            onClick = remember(state) { { if (state.selectedSupplier != null) showPilihFaktur.value = true } },
            contentDescription = "Cari faktur",
            tint = MaterialTheme.colorScheme.primary,
            keteranganTambahan = "Cari faktur belum lunas",
        )
    }
}
