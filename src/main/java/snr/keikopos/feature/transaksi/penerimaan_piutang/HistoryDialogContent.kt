/*
 * Builds the body of the receivables-payment history dialog: a header appears only on wide
 * screens, and closing works by clearing a flag that the caller owns.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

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

// Content of the payment history dialog: on wide screens a title row with a
// close button, followed by the history section filling the remaining height.
@Composable
internal fun HistoryDialogContent(
    viewModel: PenerimaanPiutangViewModel,
    showHistoryDialog: MutableState<Boolean>
) {
    Column(modifier = Modifier.padding(16.dp)) {
        // On narrow screens this composable draws no title or close button, so the history section
        // starts right at the top padding.
        if (CommonUiDimens.isWideScreen()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Histori Penerimaan Piutang",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                // The close button only sets the caller's flag to false. Hiding the dialog is left
                // to whoever reads showHistoryDialog, and the view model is not touched.
                CustomIconButton(
                    imageVector = Icons.Default.Cancel,
                    onClick = { showHistoryDialog.value = false },
                    label = "Tutup",
                    contentDescription = "Tutup dialog histori"
                )
            }
            // The spacer sits inside the wide-screen branch, so the gap exists only when the
            // header does.
            Spacer(Modifier.height(16.dp))
        }
        // weight(1f) gives the history section whatever height is left after the padding and the
        // optional header.
        HistorySection(viewModel, Modifier.weight(1f))
    }
}
