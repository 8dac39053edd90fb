/*
 * Renders one KasKeluarModel as a card showing its transaction number, timestamp, amount, account
 * code and optional note, plus action buttons that depend on item.isDeleted. The class implements
 * a composable function type, so an instance can be passed wherever a @Composable () -> Unit
 * content lambda is expected, and invoke builds the layout. A deleted entry gets a struck-through
 * number in the error color, a DELETED badge and a single restore button. A live entry gets edit
 * and delete buttons instead. Each click handler is a small object built from the view model and
 * the item, remembered against both.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.KasKeluarModel
import snr.keikopos.theme.successSoft

// Card content for a single cash-out entry in the history list.
internal class KasKeluarHistoryCard(
    private val item: KasKeluarModel,
    private val viewModel: KasKeluarViewModel,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(modifier = Modifier.padding(CommonUiDimens.spacingMd)) {
            // Read once and reused by every branch below, so the title style, the badge and the
            // button set always agree within one composition.
            val isDeleted = item.isDeleted

            // SpaceBetween keeps the number and date block at the left edge and the amount and
            // buttons block at the right, whatever the text widths.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Column {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // A null noTrx shows "-" so the title line is never empty.
                        Text(
                            text = item.noTrx ?: "-",
                            color = if (isDeleted) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold,
                            textDecoration = if (isDeleted) androidx.compose.ui.text.style.TextDecoration.LineThrough else null
                        )
                        // The badge sits beside the struck-through number, and its horizontal
                        // padding keeps the text off the edges of the background.
                        if (isDeleted) {
                            Text(
                                "DELETED",
                                modifier = Modifier.background(
                                    MaterialTheme.colorScheme.error,
                                    MaterialTheme.shapes.extraSmall
                                ).padding(horizontal = 4.dp),
                                color = androidx.compose.ui.graphics.Color.White,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                    // The raw tanggal value is passed to formatDateTimeString, and only its output
                    // is shown.
                    Text(
                        formatDateTimeString(item.tanggal),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    // The amount keeps the successSoft color even for deleted entries, so only the
                    // title and badge signal deletion.
                    Text(
                        formatThousandSeparator(item.jumlah),
                        color = successSoft,
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Row {
                        // Editing is offered only while the entry is not deleted.
                        if (!isDeleted) {
                            // remember keyed on viewModel and item keeps the same handler across
                            // recompositions and builds a new one only when the card shows a
                            // different entry or view model.
                            CustomIconButton(
                                Icons.Default.Edit,
                                remember(viewModel, item) {
                                    KasKeluarHistoryEditClick(viewModel, item)
                                },
                                description = "Edit",
                                color = MaterialTheme.colorScheme.tertiary,
                                button = 32.dp,
                                tooltip = "Edit"
                            )
                        }
                        // Exactly one of restore or delete is shown, so a live entry has two
                        // buttons (edit and delete) and a deleted one has only restore.
                        if (isDeleted) {
                            CustomIconButton(
                                Icons.Default.Restore,
                                remember(viewModel, item) {
                                    KasKeluarHistoryUndeleteClick(viewModel, item)
                                },
                                description = "Undelete",
                                color = MaterialTheme.colorScheme.primary,
                                button = 32.dp,
                                tooltip = "Undelete"
                            )
                        } else {
                            CustomIconButton(
                                Icons.Default.Delete,
                                remember(viewModel, item) {
                                    KasKeluarHistoryDeleteClick(viewModel, item)
                                },
                                description = "Hapus",
                                color = MaterialTheme.colorScheme.error,
                                button = 32.dp,
                                tooltip = "Hapus"
                            )
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            // A null kodeAkun shows "-", so this line is always present.
            Text(
                text = item.kodeAkun ?: "-",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium
            )
            // The note line is left out entirely when keterangan is null, empty or only
            // whitespace, so a card without a note ends at the account code.
            if (!item.keterangan.isNullOrBlank()) {
                Text(
                    text = item.keterangan,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
