/*
 * Draws one row of a list of BilyetGiroEntity records: invoke picks the entity at the given index,
 * builds four handler objects that carry the shared edit, dialog and list states, and passes them
 * with the entity to BilyetGiroItemCard.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import kotlinx.coroutines.CoroutineScope

import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity

internal class BilyetGiroCardRowContent(
    private val items: List<BilyetGiroEntity>,
    private val coroutineScope: CoroutineScope,
    private val dao: BilyetGiroDao,
    private val isEditState: MutableState<Boolean>,
    private val editItemState: MutableState<BilyetGiroEntity?>,
    private val showFormDialogState: MutableState<Boolean>,
    private val showCairkanConfirmIdState: MutableState<String?>,
    private val showDeleteConfirmIdState: MutableState<String?>,
    private val listState: MutableState<List<BilyetGiroEntity>>
) {

    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val item = items[index]

        // Keyed on item, so the handler is rebuilt only when this row's entity changes, not on
        // every recomposition.
        val onEdit = remember(item) {
            BilyetGiroCardRowEdit(item, isEditState, editItemState, showFormDialogState)
        }
        val onCairkanConfirm = remember(item) {
            BilyetGiroCardRowAskCairkan(item, showCairkanConfirmIdState)
        }
        val onDeleteConfirm = remember(item) {
            BilyetGiroCardRowAskDelete(item, showDeleteConfirmIdState)
        }
        // Also keyed on coroutineScope and dao, because this handler captures both and must be
        // rebuilt if either changes.
        val onRestoreRow = remember(coroutineScope, dao, item) {
            BilyetGiroCardRowRestore(coroutineScope, dao, item, listState)
        }

        // The empty Modifier adds no extra layout to the card.
        BilyetGiroItemCard(
            item,
            Modifier,
            onEdit,
            onCairkanConfirm,
            onDeleteConfirm,
            onRestoreRow
        )
    }
}
