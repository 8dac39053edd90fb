/*
 * Renders a row of status filter chips and, below it, one of four bodies: an empty-state message,
 * a desktop grid, a wide-screen lazy list or a plain lazy list. Which body appears depends on the
 * already filtered list and on the platform. The caller owns every piece of state and passes it in
 * as MutableState holders, so chip taps and row actions write directly to the parent's filter,
 * form dialog, confirmation ids and list. Changing the filter here only updates the shared status;
 * the parent must supply the matching filteredList.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity
import snr.keikopos.global.CommonFilterChip
import snr.keikopos.global.CommonUiDimens

// Content of the Bilyet Giro screen: the status filter chips, followed by the empty state,
// the desktop grid, or the card list.
@Composable
internal fun BilyetGiroContent(
    filteredList: List<BilyetGiroEntity>,
    scope: CoroutineScope,
    dao: BilyetGiroDao,
    filterStatusState: MutableState<String>,
    isEditState: MutableState<Boolean>,
    editItemState: MutableState<BilyetGiroEntity?>,
    showFormDialogState: MutableState<Boolean>,
    showCairkanConfirmIdState: MutableState<String?>,
    showDeleteConfirmIdState: MutableState<String?>,
    listState: MutableState<List<BilyetGiroEntity>>,
    isWideScreenState: State<Boolean>
) {
    // Delegating with by makes each local var read and write the caller's state holder, so an
    // assignment here recomposes whatever observes that holder.
    var filterStatus by filterStatusState
    var isEdit by isEditState
    var editItem by editItemState
    var showFormDialog by showFormDialogState
    var showCairkanConfirmId by showCairkanConfirmIdState
    var showDeleteConfirmId by showDeleteConfirmIdState
    var list by listState
    val isWideScreen by isWideScreenState

        Column(modifier = Modifier.fillMaxSize()) {
            // ── Filter Status ──
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The first value of each pair is what gets stored in filterStatus and compared
                // for selection; the second is the chip label. For example, tapping Jatuh Tempo
                // stores JATUH_TEMPO, and only that chip then shows as selected.
                val statusOptions = listOf(
                    "ALL" to "Semua",
                    "BEREDAR" to "Beredar",
                    "JATUH_TEMPO" to "Jatuh Tempo",
                    "CAIR"   to "Cair",
                    "TOLAK"  to "Tolak"
                )
                statusOptions.forEach { (status, label) ->
                    CommonFilterChip(
                        label,
                        filterStatus == status,
                        { filterStatus = status },
                        fontSize = MaterialTheme.typography.bodySmall.fontSize
                    )
                }
            }

            // ── List ──
            if (filteredList.isEmpty()) {
                // The message box fills the space left under the chips and centres the text in it.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        "Belum ada data Bilyet Giro",
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            } else {
                // The grid needs both conditions, so an Android device with a wide screen falls
                // through to the isWideScreen branch instead.
                if (CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid) {
                    // This sets the item before raising showFormDialog, so the form opens in edit
                    // mode with the tapped entity.
                    val onEdit = remember {
                        { item: BilyetGiroEntity ->
                            isEdit = true
                            editItem = item
                            showFormDialog = true
                        }
                    }
                    // Only an item whose status is STATUS_BEREDAR records a cash-out confirmation
                    // id. A tap on an item in any other status changes nothing.
                    val onCairkan = remember {
                        { item: BilyetGiroEntity ->
                            if (item.status == BilyetGiroEntity.STATUS_BEREDAR) {
                                showCairkanConfirmId = item.id
                            }
                        }
                    }
                    // Items in STATUS_CAIR are never offered for deletion. Any other status stores
                    // the id for a confirmation step instead of deleting at once.
                    val onDelete = remember {
                        { item: BilyetGiroEntity ->
                            if (item.status != BilyetGiroEntity.STATUS_CAIR) {
                                showDeleteConfirmId = item.id
                            }
                        }
                    }
                    // Keyed on scope and dao only, so the lambda keeps the first scope and dao it
                    // saw. It restores the item, then reloads the history and replaces the whole list.
                    val onRestoreRow = remember(scope, dao) {
                        { item: BilyetGiroEntity ->
                            scope.launch {
                                // The restore call receives the current wall-clock time in
                                // milliseconds.
                                dao.restore(item.id, System.currentTimeMillis())
                                // Both DAO calls run in order within the same coroutine, so the
                                // reloaded history already includes the restored row.
                                list = dao.selectRiwayat()
                            }
                            // Returning Unit makes the lambda a (BilyetGiroEntity) -> Unit
                            // callback rather than returning the Job from launch.
                            Unit
                        }
                    }
                    BilyetGiroDesktopGrid(
                        filteredList,
                        onEdit,
                        onCairkan,
                        onDelete,
                        onRestoreRow,
                        Modifier.fillMaxSize().padding(16.dp)
                    )
                } else if (isWideScreen) {
                    // Keyed on filteredList, scope and dao, so a new filtered list rebuilds the
                    // content lambda. The state holders are passed as objects, not as their
                    // values, so rows can write to them directly.
                    val content = remember(filteredList, scope, dao) {
                        { listScope: LazyListScope ->
                            listScope.bilyetGiroChunkedItems(filteredList, scope, dao, isEditState, editItemState, showFormDialogState, showCairkanConfirmIdState, showDeleteConfirmIdState, listState)
                            // The trailing spacer leaves 16dp of room below the last row.
                            listScope.item { Spacer(Modifier.height(16.dp)) }
                        }
                    }
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        content = content
                    )
                } else {
                    // This has the same structure and keys as the wide-screen branch, but it
                    // builds its rows with bilyetGiroItems instead of bilyetGiroChunkedItems.
                    val content = remember(filteredList, scope, dao) {
                        { listScope: LazyListScope ->
                            listScope.bilyetGiroItems(filteredList, scope, dao, isEditState, editItemState, showFormDialogState, showCairkanConfirmIdState, showDeleteConfirmIdState, listState)
                            listScope.item { Spacer(Modifier.height(16.dp)) }
                        }
                    }
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        content = content
                    )
                }
            }
        }
}
