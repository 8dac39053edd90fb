/*
 * Lets the user pick one unpaid purchase or sales invoice from a list. Both header models are
 * flattened into FakturPilihan so one sheet serves both, with dates shortened by
 * tanggalFakturRingkas. The caller supplies the list, the loading flag and the empty message, and
 * gets back either the chosen invoice or a dismiss.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.JualHeadModel

/** One unpaid invoice as the picker lists it. */
data class FakturPilihan(
    val id: String,
    val noTrx: String,
    val tanggal: String?,
    val jTempo: String?,
    val total: Double,
    val sisa: Double,
)

/**
 * A null total or sisaFaktur becomes 0.0, so an invoice without a remaining amount shows Sisa 0.
 */
fun BeliHeadModel.toFakturPilihan() = FakturPilihan(id, noTrx, tanggal, jTempo, total ?: 0.0, sisaFaktur ?: 0.0)

fun JualHeadModel.toFakturPilihan() = FakturPilihan(id, noTrx, tanggal, jTempo, total ?: 0.0, sisaFaktur ?: 0.0)

/** "2025-01-15 10:20:00" -> "15-01-2025"; blank -> "-". */
fun tanggalFakturRingkas(tanggal: String?): String {
    /**
     * Only the first ten characters are kept, so any time part is dropped. Text that does not
     * split into exactly three parts on '-' comes back unchanged: "15/01/2025" stays "15/01/2025".
     * Null or blank gives "-".
     */
    val t = tanggal?.take(10).orEmpty()
    val bagian = t.split("-")
    return if (bagian.size == 3) "${bagian[2]}-${bagian[1]}-${bagian[0]}" else t.ifBlank { "-" }
}

/** Pick one of the unpaid invoices (the content of a sheet). */
@Composable
fun PilihFakturSheet(
    title: String,
    fakturList: List<FakturPilihan>,
    onSelect: (FakturPilihan) -> Unit,
    onDismiss: () -> Unit,
    isLoading: Boolean,
    emptyMessage: String?,
) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        // The spinner sits above the list rather than replacing it. The message shows whenever it
        // is non-null, whatever the list holds.
        if (isLoading) CircularProgressIndicator()
        emptyMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        LazyColumn(Modifier.heightIn(max = 360.dp)) {
            // Keyed by id, so ids in fakturList must be unique; LazyColumn throws on a duplicate
            // key.
            items(fakturList, key = { it.id }) { f ->
                Column(Modifier.fillMaxWidth().clickable { onSelect(f) }.padding(vertical = 8.dp)) {
                    Text(f.noTrx, style = MaterialTheme.typography.bodyMedium)
                    Text(
                        "${tanggalFakturRingkas(f.tanggal)} · JT ${tanggalFakturRingkas(f.jTempo)} · Sisa ${formatThousandSeparator(f.sisa)}",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // A divider follows every item, the last one included.
                HorizontalDivider()
            }
        }
        // Tutup only calls onDismiss; closing the sheet is left to the caller.
        TextButton(onClick = onDismiss) { Text("Tutup") }
    }
}
