/*
 * Renders one giro record as a Material card, reading only the entity's fields and holding no
 * state of its own. The left column shows the number, amount, bank and dates, badges and an
 * optional note. The right side shows action buttons chosen by `isDeleted` and by the status
 * string. Every button forwards to a callback from the caller, and the card never changes the
 * entity itself. `isDeleted` defaults to the entity's integer flag being 1, but a caller can pass
 * its own value instead.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.Badge
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.BilyetGiroEntity
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.formatCurrency

// Card for one bilyet giro: number, amount, dates, status and type badges, and action buttons.
@Composable
internal fun BilyetGiroItemCard(item: BilyetGiroEntity, modifier: Modifier = Modifier, onEdit: () -> Unit, onCairkan: () -> Unit, onDelete: () -> Unit, onRestore: () -> Unit, isDeleted: Boolean = item.isDeleted == 1) {
    Card(modifier = modifier, colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface), elevation = CardDefaults.cardElevation(2.dp)) {
        Row(Modifier.padding(12.dp).fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // `weight(1f)` gives the text column all the width the buttons leave, so the fixed
            // 38dp buttons stay at the right edge and long text wraps instead of pushing them off.
            Column(Modifier.weight(1f)) {
                // SpaceBetween puts the number at the left and the formatted amount at the far
                // right of the same line.
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                    // A deleted BG keeps its number visible but struck through and in the error
                    // colour, alongside the DELETED badge.
                    Text(
                        "BG #${item.noBG}",
                        style = MaterialTheme.typography.titleSmall,
                        color = if (isDeleted) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                        textDecoration = if (isDeleted) TextDecoration.LineThrough else null
                    )
                    Text(
                        formatCurrency(item.nilai),
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
                // `take(10)` shows at most the first ten characters of each date string, so any
                // time part after that is cut off. Shorter strings are shown whole, because `take`
                // does not throw.
                Text(
                    "${item.bank} | ${item.tanggal.take(10)} → ${item.jatuhTempo.take(10)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // This row holds the badges in a fixed order: the optional deleted badge, then
                // status, then type, then the plain source text. For the type badge, only "MASUK"
                // gets the primary colour, and any other value, including an empty one, gets the
                // error colour.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    if (isDeleted) {
                        // The badge's content comes from `BilyetGiroScreenSingletons` rather than
                        // an inline lambda.
                        Badge(containerColor = MaterialTheme.colorScheme.error, content = BilyetGiroScreenSingletons.deletedBadgeContent)
                    }
                    // Known status strings map to theme colours, and any other value falls back to
                    // `onSurfaceVariant`. The badge text is always the raw status string.
                    Badge(
                        containerColor = when (item.status) {
                            "BEREDAR" -> MaterialTheme.colorScheme.tertiary
                            "JATUH_TEMPO" -> MaterialTheme.colorScheme.secondary
                            "CAIR" -> MaterialTheme.colorScheme.primary
                            "TOLAK" -> MaterialTheme.colorScheme.error
                            else -> MaterialTheme.colorScheme.onSurfaceVariant
                        }
                    ) { Text(item.status) }

                    //Tipe badge
                    Badge(
                        containerColor = if (item.tipe == "MASUK") MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.error
                    ) { Text(item.tipe) }
                    Text(
                        item.sumber,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Copying the note into a local lets the `isNullOrBlank` check smart-cast it to
                // non-null for `Text`. A null, empty or whitespace-only note adds no line at all.
                val ket = item.keterangan
                if (!ket.isNullOrBlank()) Text(
                    ket,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // A deleted card shows only the restore button, so cairkan, edit and delete cannot be
            // triggered until `onRestore` runs.
            if (isDeleted) {
                CustomIconButton(
                    imageVector = Icons.Default.Restore,
                    buttonColor = MaterialTheme.colorScheme.primary,
                    onClick = onRestore,
                    contentDescription = "Pulihkan",
                    tooltipTitle = "Pulihkan BG yang dihapus",
                    size = 38.dp,
                    iconPadding = 4.dp,
                )
            } else {
                // Cairkan is offered only for BEREDAR or JATUH_TEMPO. For example, a CAIR or TOLAK
                // record, or one with an unknown status, shows just edit and delete.
                if (item.status == "BEREDAR" || item.status == "JATUH_TEMPO") CustomIconButton(
                    imageVector = Icons.Default.CheckCircle,
                    onClick = onCairkan,
                    buttonColor = MaterialTheme.colorScheme.primary,
                    contentDescription = "Cairkan",
                    tooltipTitle = "Cairkan BG",
                    size = 38.dp,
                    iconPadding = 4.dp,
                )
                // Edit and delete appear on every card that is not deleted, whatever its status.
                CustomIconButton(
                    imageVector = Icons.Default.Edit,
                    onClick = onEdit,
                    buttonColor = MaterialTheme.colorScheme.primary,
                    contentDescription = "Edit",
                    tooltipTitle = "Edit BG",
                    size = 38.dp,
                    iconPadding = 4.dp,
                )
                CustomIconButton(
                    imageVector = Icons.Default.Delete,
                    onClick = onDelete,
                    buttonColor = MaterialTheme.colorScheme.error,
                    contentDescription = "Hapus",
                    tooltipTitle = "Hapus BG",
                    size = 38.dp,
                    iconPadding = 4.dp,
                )
            }
        }
    }
}
