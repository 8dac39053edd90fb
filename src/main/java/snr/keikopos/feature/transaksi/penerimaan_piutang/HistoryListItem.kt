/*
 * Builds a stateless card from one receipt. The top row has a weighted left column with the number
 * and date, and a right-aligned column with the amount and one action button; the customer line
 * and an optional note follow. Every choice that depends on deletion reads the single isDeleted
 * flag taken at the start. The two callbacks go straight to the buttons without being wrapped.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.PiutangModel
import snr.keikopos.theme.successSoft

/**
 * One receipt in the history list: number (digits only when [formatNomor]), date, customer, amount
 * and note; a live receipt offers Hapus, a deleted one (struck through, DIHAPUS) offers Undelete.
 */
@Composable
fun HistoryListItem(
    piutang: PiutangModel,
    formatNomor: Boolean,
    onDelete: () -> Unit,
    onUndelete: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Read once, so the number's colour, the strike-through, the badge and the button choice all
    // follow the same value.
    val isDeleted = piutang.isDeleted
    CommonSurfaceCard(modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(CommonUiDimens.spacingMd)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Weight 1 gives this column all the width the amount column leaves, so a long
                // number does not push the amount off the card.
                Column(modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // With formatNomor, every non-digit is dropped, so "PIU-0015" shows as
                        // "0015"; otherwise noTrx is shown as stored.
                        Text(
                            if (formatNomor) piutang.noTrx.filter { it.isDigit() } else piutang.noTrx,
                            color = if (isDeleted) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold,
                            textDecoration = if (isDeleted) TextDecoration.LineThrough else null
                        )
                        if (isDeleted) {
                            BadgeBox("DIHAPUS", MaterialTheme.colorScheme.error, fontSize = MaterialTheme.typography.labelSmall.fontSize)
                        }
                    }
                    Text(
                        formatDateTimeString(piutang.tanggal),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // The amount always uses the success colour, whether or not the receipt is
                // deleted; only the number and the button change with deletion.
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        formatThousandSeparator(piutang.bayar),
                        color = successSoft,
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // Exactly one button is shown, so a deleted receipt cannot be deleted again
                    // and a live one cannot be restored from here.
                    if (isDeleted) {
                        CustomIconButton(Icons.Default.Restore, onUndelete, contentDescription = "Undelete",
                            text = "Undelete", tint = MaterialTheme.colorScheme.primary, size = 38.dp)
                    } else {
                        CustomIconButton(Icons.Default.Delete, onDelete, contentDescription = "Hapus",
                            text = "Hapus", tint = MaterialTheme.colorScheme.error, size = 38.dp)
                    }
                }
            }
            // A missing customer code or name prints as empty, so with both null the line reads "
            // - ".
            Text(
                "${piutang.customer.orEmpty()} - ${piutang.namaCustomer.orEmpty()}",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium
            )
            // Skipped for null, empty or whitespace-only notes, so no blank row is drawn.
            if (!piutang.keterangan.isNullOrBlank()) {
                Text(
                    piutang.keterangan,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
