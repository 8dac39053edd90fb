/*
 * Draws the body of one cash-in history entry. The top row shows the transaction number, any
 * deletion badge and the date on the left, and the amount with its action buttons on the right;
 * the account code and an optional note sit below. The class is itself a composable function
 * value: it keeps the item and view model from its constructor and draws them when invoked. Every
 * styling and button choice branches on the item's deleted flag, and each button's click handler
 * is built from the same view model and item pair.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.KasMasukModel
import snr.keikopos.theme.successSoft

/**
 * Composable konten untuk setiap item riwayat kas masuk.
 */
internal class KasMasukHistoryCard(
    private val item: KasMasukModel,
    private val viewModel: KasMasukViewModel
) : @Composable () -> Unit {

    /**
     * Runs when the card is called as a composable lambda, so it recomposes with whatever item and
     * view model the instance was built with.
     */
    @Composable
    override fun invoke() {
        // The flag is read once here, so every branch below sees the same value within one
        // composition.
        val isDeleted = item.isDeleted

        Column(
            modifier = Modifier.padding(CommonUiDimens.spacingMd)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Column {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A null transaction number shows as "-"; a deleted entry gets error
                        // colour plus strikethrough instead of primary colour.
                        Text(
                            text = item.noTrx ?: "-",
                            color = if (isDeleted) MaterialTheme.colorScheme.error
                            else MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold,
                            textDecoration = if (isDeleted) TextDecoration.LineThrough else null
                        )
                        // The badge is drawn only for deleted entries, with white text on a small
                        // error-coloured shape, next to the struck-through number.
                        if (isDeleted) {
                            Text(
                                "DELETED",
                                modifier = Modifier
                                    .background(
                                        MaterialTheme.colorScheme.error,
                                        MaterialTheme.shapes.extraSmall
                                    )
                                    .padding(horizontal = 4.dp),
                                color = Color.White,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                    // The raw date is passed through formatDateTimeString, so the format shown
                    // depends on that helper, not on this card.
                    Text(
                        text = formatDateTimeString(item.tanggal),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }

                // Kolom Nilai dan Aksi (Vertikal)
                Column(
                    horizontalAlignment = Alignment.End
                ) {
                    // Nilai
                    Text(
                        text = formatThousandSeparator(item.jumlah),
                        color = successSoft,
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.titleMedium
                    )

                    // Tombol Aksi
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Together with the if/else below, a live entry shows Edit then Hapus, and
                        // a deleted entry shows only Undelete.
                        if (!isDeleted) {
                            CustomIconButton(
                                icon = Icons.Default.Edit,
                                onClick = remember(viewModel, item) {
                                    // remember keyed on viewModel and item keeps the same handler
                                    // object across recompositions until either key changes, then
                                    // builds a new one bound to the new pair.
                                    KasMasukHistoryEditClick(viewModel, item)
                                },
                                contentDescription = "Edit",
                                tint = MaterialTheme.colorScheme.tertiary,
                                buttonSize = 32.dp,
                                text = "Edit"
                            )
                        }
                        // The same flag picks between restoring and deleting, so the two buttons
                        // can never appear together.
                        if (isDeleted) {
                            CustomIconButton(
                                icon = Icons.Default.Restore,
                                onClick = remember(viewModel, item) {
                                    // The restore handler is cached under the same viewModel and
                                    // item keys as the other buttons.
                                    KasMasukHistoryUndeleteClick(viewModel, item)
                                },
                                contentDescription = "Undelete",
                                tint = MaterialTheme.colorScheme.primary,
                                buttonSize = 32.dp,
                                text = "Undelete"
                            )
                        } else {
                            // Delete shares the 32.dp size and the label-plus-icon form of Edit,
                            // but uses the error tint.
                            CustomIconButton(
                                icon = Icons.Default.Delete,
                                onClick = remember(viewModel, item) {
                                    KasMasukHistoryDeleteClick(viewModel, item)
                                },
                                contentDescription = "Hapus",
                                tint = MaterialTheme.colorScheme.error,
                                buttonSize = 32.dp,
                                text = "Hapus"
                            )
                        }
                    }
                }
            }

            // A fixed 4.dp gap separates the top row from the account line, whatever the row's
            // height.
            Spacer(modifier = Modifier.height(4.dp))
            // A null account code shows as "-", the same fallback used for the transaction number.
            Text(
                text = item.kodeAkun ?: "-",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium
            )
            // The note is drawn only when it is non-null and holds a non-whitespace character. For
            // null, "" or "   " no Text is added, so the card ends at the account code.
            item.keterangan?.takeIf { it.isNotBlank() }?.let { ket ->
                Text(
                    text = ket,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
