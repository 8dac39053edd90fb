/*
 * Shows two icon buttons whose only effect is to set one of two caller-owned boolean states to
 * true. The caller reads those states to open a barcode scanner or a customer search. A do-nothing
 * String handler sits beside them.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton

// Row of trailing icon buttons: one opens the barcode scanner, the other the customer search.
@Composable
private fun ScanAndSearchButtons(
    showScanner: MutableState<Boolean>,
    showCariCustomer: MutableState<Boolean>,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.trailingIconGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // remember has no keys, so each lambda keeps the MutableState from the first composition;
        // callers must keep passing the same state object for clicks to reach it.
        CustomIconButton(
            icon = Icons.Default.QrCode,
            onClick = remember { { showScanner.value = true } },
            contentDescription = "Scan barcode",
            tooltip = "Scan barcode pelanggan",
        )
        CustomIconButton(
            icon = Icons.Default.Search,
            onClick = remember { { showCariCustomer.value = true } },
            contentDescription = "Cari",
            tooltip = "Cari pelanggan",
        )
    }
}

/**
 * Takes any string and returns Unit, so it fits wherever a (String) -> Unit callback must do
 * nothing.
 */
private fun noOpStringAction(@Suppress("UNUSED_PARAMETER") value: String) = Unit
