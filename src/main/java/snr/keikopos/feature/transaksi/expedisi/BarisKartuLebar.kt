package snr.keikopos.feature.transaksi.expedisi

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
import snr.keikopos.db.dao.ExpedisiDao
import snr.keikopos.db.entities.ExpedisiEntity

/**
 * Renders one row of a lazy list whose rows each hold a sublist of expedition entries, laid out
 * side by side in one Row.
 */
class BarisKartuLebar(
    private val items: List<List<ExpedisiEntity>>,
    private val scope: CoroutineScope,
    private val dao: ExpedisiDao,
    private val loadData: suspend () -> Unit,
    private val saldoPerExpedisi: MutableState<Map<String, Double>>,
    private val isEdit: MutableState<Boolean>,
    private val editItem: MutableState<ExpedisiEntity?>,
    private val showFormDialog: MutableState<Boolean>,
    private val showBayarDialog: MutableState<ExpedisiEntity?>,
    private val showHistoryItem: MutableState<ExpedisiEntity?>,
    private val showDeleteConfirmId: MutableState<String?>
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Each element of items is one row; index comes from the lazy list, so it must stay below
        // items.size.
        val rowItems = items[index]

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            rowItems.forEach { item ->
                // An entry missing from the balance map shows as zero rather than failing.
                val saldo = saldoPerExpedisi.value[item.id] ?: 0.0

                ExpedisiItemCard(
                    item = item,
                    saldo = saldo,
                    modifier = Modifier.weight(1f),
                    onEdit = remember(item) {
                        BukaEditExpedisiLebar(
                            item,
                            isEdit,
                            editItem,
                            showFormDialog
                        )
                    },
                    onBayar = remember(item) {
                        BukaBayarExpedisiLebar(item, showBayarDialog)
                    },
                    onHistory = remember(item) {
                        BukaRiwayatExpedisiLebar(item, showHistoryItem)
                    },
                    onDelete =
                        remember(item) {
                            TanyaHapusExpedisiLebar(item, showDeleteConfirmId)
                        },
                    onRefresh =
                        remember(scope, dao, item, loadData) {
                            PulihkanExpedisiLebar(
                                scope,
                                dao,
                                item,
                                loadData
                            )
                        }
                )
            }

            // kalau ganjil
            if (rowItems.size == 1) {
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
