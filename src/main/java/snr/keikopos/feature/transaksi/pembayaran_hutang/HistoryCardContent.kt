/*
 * Renders the body of one debt-payment history card: the transaction number, date, paid amount,
 * supplier, badges and an optional note. The class is itself a composable lambda, so an instance
 * can be passed wherever composable content is expected. Its invoke reads the HutangModel for
 * display and looks up invoice data in the state's historyFaktur map by item id. It wires the
 * delete or undelete button to the view model through remembered click objects. Deleted entries
 * appear struck through in the error color with a "DIHAPUS" badge, and they offer undelete instead
 * of delete.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.HutangModel
import snr.keikopos.theme.successSoft

/**
 * Holds the item, state and view model as constructor fields so the content can be built once and
 * invoked later without extra parameters.
 */
internal class HistoryCardContent(
    private val item: HutangModel,
    private val state: PembayaranHutangState,
    private val viewModel: PembayaranHutangViewModel
) : @Composable () -> Unit {

    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    override fun invoke() {
        Column(modifier = Modifier.padding(CommonUiDimens.spacingMd)) {
            // Read once, this flag drives four choices below: the number's color, the
            // strikethrough, the badge and which action button is shown.
            val isDeleted = item.isDeleted
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween) {
                Column {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // For a deleted entry the number is drawn in the error color with a line
                        // through it; otherwise it is drawn in the primary color without
                        // decoration.
                        Text(
                            item.noTrx,
                            color = if (isDeleted) MaterialTheme.colorScheme.error
                            else MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold,
                            textDecoration = if (isDeleted) TextDecoration.LineThrough else null
                        )
                        if (isDeleted) {
                            BadgeBox(
                                "DIHAPUS",
                                MaterialTheme.colorScheme.error,
                                fontSize = MaterialTheme.typography.labelSmall.fontSize
                            )
                        }
                    }
                    // The raw tanggal value is turned into display text by formatDateTimeString
                    // rather than shown as stored.
                    Text(
                        text = formatDateTimeString(item.tanggal),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }

                // Right-aligns the paid amount above the action button so both sit at the card's
                // trailing edge.
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        text = formatThousandSeparator(item.bayar),
                        color = successSoft,
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    if (isDeleted) {
                        CustomIconButton(
                            icon = Icons.Default.Restore,
                            contentDescription = "Undelete",
                            label = "Undelete",
                            color = MaterialTheme.colorScheme.primary,
                            onClick = remember(viewModel, item) {
                                // The remember call is keyed on viewModel and item, so the same
                                // click object is reused across recompositions and rebuilt only
                                // when either key changes.
                                UndeleteHistoryClick(viewModel, item)
                            },
                            size = 38.dp
                        )
                    } else {
                        CustomIconButton(
                            icon = Icons.Default.Delete,
                            contentDescription = "Hapus",
                            label = "Hapus",
                            color = MaterialTheme.colorScheme.error,
                            onClick = remember(viewModel, item) {
                                // Same keying as the undelete handler, so switching an entry
                                // between deleted and active yields a fresh handler of the
                                // matching kind.
                                DeleteHistoryClick(viewModel, item)
                            },
                            size = 38.dp
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(4.dp))
            // Joins the supplier code and supplier name with " - ".
            Text(
                text = "${item.supplier} - ${item.namaSupplier}",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium
            )

            // This is null when historyFaktur has no entry for the item's id, and it is passed on
            // unchanged to historyCardBadges, which builds the badge content.
            val faktur = state.historyFaktur[item.id]
            // FlowRow wraps badges onto new lines when the width runs out, with 4 dp gaps both
            // horizontally and vertically.
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                content = historyCardBadges(item, faktur)
            )

            // Skips null, empty and whitespace-only notes; the non-null assertion on the next line
            // depends on this check having passed.
            if (!item.keterangan.isNullOrBlank()) {
                Text(
                    text = item.keterangan!!,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
