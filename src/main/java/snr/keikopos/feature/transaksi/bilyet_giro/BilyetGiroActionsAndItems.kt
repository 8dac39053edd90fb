/*
 * Builds the Bilyet Giro screen's toolbar actions and the rows of its lazy list. The add action
 * and both row builders receive the same caller-owned state holders for edit mode, the edited
 * item, form visibility and the pending cairkan and delete ids, so toolbar and rows write to one
 * shared set of screen state. Rows come either two per line from chunked pairs or one per entry,
 * and each row is rendered by a content object built with the scope, dao and backing list.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.global.CustomIconButton

@Composable
internal fun RowScope.addBilyetGiroAction(
    isEdit: MutableState<Boolean>,
    editItem: MutableState<BilyetGiroEntity?>,
    showFormDialog: MutableState<Boolean>,
) {
    HelpButton("Bilyet Giro")
    // Remembered with no keys, so one lambda instance is kept across recompositions, holding the
    // state objects passed on first composition; it turns edit mode off and clears the item before
    // opening the dialog, so the form opens empty in add mode.
    val onAdd = remember {
        {
            isEdit.value = false
            editItem.value = null
            showFormDialog.value = true
        }
    }
    CustomIconButton(
        Icons.Default.AddCircle,
        onAdd,
        contentDescription = "Tambah",
        tint = MaterialTheme.colorScheme.primary,
        tooltip = "Tambah BG baru",
    )
}

private fun selectFilterStatus(status: String, filterStatus: MutableState<String>) {
    filterStatus.value = status
}

private fun onEditItem(
    isEdit: MutableState<Boolean>,
    editItem: MutableState<BilyetGiroEntity?>,
    showFormDialog: MutableState<Boolean>,
    item: BilyetGiroEntity,
) {
    isEdit.value = true
    editItem.value = item
    showFormDialog.value = true
}

private fun onCairkanItem(
    showCairkanConfirmId: MutableState<String?>,
    item: BilyetGiroEntity,
) {
    showCairkanConfirmId.value = item.id
}

private fun onDeleteItem(
    showDeleteConfirmId: MutableState<String?>,
    item: BilyetGiroEntity,
) {
    showDeleteConfirmId.value = item.id
}

private fun onRestoreItem(
    scope: CoroutineScope,
    dao: BilyetGiroDao,
    list: MutableState<List<BilyetGiroEntity>>,
    item: BilyetGiroEntity,
) {
    scope.launch(block = BilyetGiroRestoreAndReload(dao, item, list))
}

// Grid: setiap baris berisi 2 item (kolom ganjil jadi sendiri)
internal fun LazyListScope.bilyetGiroChunkedItems(
    filteredList: List<BilyetGiroEntity>,
    scope: CoroutineScope,
    dao: BilyetGiroDao,
    isEdit: MutableState<Boolean>,
    editItem: MutableState<BilyetGiroEntity?>,
    showFormDialog: MutableState<Boolean>,
    showCairkanConfirmId: MutableState<String?>,
    showDeleteConfirmId: MutableState<String?>,
    list: MutableState<List<BilyetGiroEntity>>,
) {
    // Chunking goes by consecutive positions: 5 entries give rows [0,1], [2,3] and [4], so an odd
    // count leaves a single card in the last row, and an empty list gives no rows.
    val chunks = filteredList.chunked(2)
    // With key null the lazy list keys rows by position, so per-row remembered state follows the
    // row index, not a particular entry, when filtering changes the list; a new row content object
    // is built for each index and invoked with the item scope.
    items(
        count = chunks.size,
        key = null,
        contentType = BilyetGiroPairRowContentTypeAt(
            BilyetGiroPairRowNullType,
            chunks,
        ),
    ) { rowIndex ->
        BilyetGiroPairRowContent(
            chunks,
            scope,
            dao,
            isEdit,
            editItem,
            showFormDialog,
            showCairkanConfirmId,
            showDeleteConfirmId,
            list,
        ).invoke(this, rowIndex)
    }
}

internal fun LazyListScope.bilyetGiroItems(
    filteredList: List<BilyetGiroEntity>,
    scope: CoroutineScope,
    dao: BilyetGiroDao,
    isEdit: MutableState<Boolean>,
    editItem: MutableState<BilyetGiroEntity?>,
    showFormDialog: MutableState<Boolean>,
    showCairkanConfirmId: MutableState<String?>,
    showDeleteConfirmId: MutableState<String?>,
    list: MutableState<List<BilyetGiroEntity>>,
) {
    // One lazy row per filtered entry, unlike the paired layout above, with rows keyed by
    // position; every card row gets the same state holders, scope, dao and backing list.
    items(
        count = filteredList.size,
        key = null,
        contentType = BilyetGiroCardRowContentTypeAt(
            BilyetGiroCardRowNullType,
            filteredList,
        ),
    ) { index ->
        BilyetGiroCardRowContent(
            filteredList,
            scope,
            dao,
            isEdit,
            editItem,
            showFormDialog,
            showCairkanConfirmId,
            showDeleteConfirmId,
            list,
        ).invoke(this, index)
    }
}
