/*
 * Renders one lazy-list row from a group of bilyet giro entities, laying its cards side by side
 * with equal weight and 8 dp gaps. Each card receives four handler objects built from its item and
 * the shared MutableState holders passed in here. The restore handler also captures the coroutine
 * scope, the DAO and the list state. Each handler is remembered per item, so recomposition reuses
 * it while that slot's entity is unchanged.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity

class BilyetGiroPairRowContent(
    private val items: List<List<BilyetGiroEntity>>,
    private val scope: CoroutineScope,
    private val dao: BilyetGiroDao,
    private val isEditState: MutableState<Boolean>,
    private val editItemState: MutableState<BilyetGiroEntity?>,
    private val showFormDialogState: MutableState<Boolean>,
    private val showCairkanConfirmIdState: MutableState<String?>,
    private val showDeleteConfirmIdState: MutableState<String?>,
    private val listState: MutableState<List<BilyetGiroEntity>>
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int
    ) {
        // Throws IndexOutOfBoundsException when index is outside items.
        val rowItems = items[index]
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Every card gets weight 1f, so n cards split the row width equally.
            rowItems.forEach { item ->
                BilyetGiroItemCard(
                    item,
                    Modifier.weight(1f),
                    remember(item) {
                        BilyetGiroPairRowEdit(
                            item, isEditState, editItemState, showFormDialogState
                        )
                    },
                    remember(item) {
                        BilyetGiroPairRowAskCairkan(
                            item, showCairkanConfirmIdState
                        )
                    },
                    remember(item) {
                        BilyetGiroPairRowAskDelete(
                            item, showDeleteConfirmIdState
                        )
                    },
                    remember(scope, dao, item) {
                        BilyetGiroPairRowRestore(
                            scope, dao, item, listState
                        )
                    }
                )
            }
            // A lone card in the last row keeps the width of half a row
            if (rowItems.size == 1) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
