/*
 * Returns the item content lambda for a lazy list of batches, indexed by position into items. Each
 * row reads the shared selected index to draw its highlight. Its click goes to a
 * BatchRowClickHandler that holds the expiry focus requester and the dialog's three state holders.
 */
package snr.keikopos.feature.transaksi.batch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.BatchStockEntity

/**
 * One row of the batch list: number, expiry ("-" when none) and stock, highlighted when it is the
 * selected index; a click takes the batch over.
 */
internal fun batchRowContent(
    items: List<BatchStockEntity>,
    selectedIndexDelegate: MutableIntState,
    tglExpiredFocus: FocusRequester,
    searchTextDelegate: MutableState<String>,
    tglExpiredDelegate: MutableState<String>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val batch = items[index]
    val onClick = remember(index, batch) {
        // Remembered per index and batch, so the handler is reused across recompositions and
        // rebuilt only when the row's position or batch changes. index must lie within items.
        BatchRowClickHandler(
            index, batch, tglExpiredFocus, selectedIndexDelegate, searchTextDelegate, tglExpiredDelegate
        )
    }
    val selected = index == batchDialogSelectedIndex(selectedIndexDelegate)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 6.dp)
            .testTag("batch-${batch.noBatch}")
    ) {
        // Batch number and expiry each take half of the width left after the stock text, which
        // keeps its natural width at the end.
        Text(batch.noBatch, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        Text(batch.tglExpired ?: "-", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
        Text("Stok ${batch.stok}", style = MaterialTheme.typography.bodySmall)
    }
}
