/*
 * Lays out the history dialog body as one padded column and hands the list itself to
 * HistorySection with the shared view model. The only state it touches is showHistoryDialog, which
 * the caller also holds and reads to decide whether the dialog stays open.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton

// Content of the history dialog: on wide screens a header with a close button,
// followed by the history section filling the remaining height.
@Composable
internal fun HistoryDialogContent(
    viewModel: PembayaranHutangViewModel,
    showHistoryDialog: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // When isWideScreen returns false, the title and close button are skipped and the list
        // starts directly below the top padding.
        if (CommonUiDimens.isWideScreen()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Histori Pembayaran Hutang",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                // Closing only sets the shared flag to false; whichever composable reads
                // showHistoryDialog removes the dialog on its next recomposition.
                CustomIconButton(
                    icon = Icons.Default.Cancel,
                    onClick = { showHistoryDialog.value = false },
                    text = "Tutup",
                    contentDescription = "Tutup dialog histori"
                )
            }
            // This gap exists only together with the header, so narrow layouts get no extra space
            // above the list.
            Spacer(modifier = Modifier.height(16.dp))
        }

        // weight(1f) gives the list whatever height the header leaves, rather than its own
        // measured height.
        HistorySection(viewModel, modifier = Modifier.weight(1f))
    }
}
