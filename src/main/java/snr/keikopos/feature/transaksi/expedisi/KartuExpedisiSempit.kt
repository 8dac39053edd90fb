/*
 * Supplies the itemContent for each card in the narrow expedisi list. It looks up the row's saldo
 * and builds one remembered callback object per action. Most callbacks only write a shared
 * MutableState: the edit form flags, the payment item, the history item or the pending delete id.
 * The restore callback instead launches dao.restore followed by loadData in the given scope.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.dao.ExpedisiDao
import snr.keikopos.db.entities.ExpedisiEntity

/**
 * Callback `itemContent` tiap kartu daftar ekspedisi — ambil saldo dari [saldoPerExpedisi] lalu
 * render [ExpedisiItemCard]. Callback handler per item disimpan lewat `remember`.
 */
class KartuExpedisiSempit(
    private val items: List<ExpedisiEntity>,
    private val scope: CoroutineScope,
    private val dao: ExpedisiDao,
    private val loadData: suspend () -> Unit,
    private val saldoPerExpedisi: MutableState<Map<String, Double>>,
    private val isEdit: MutableState<Boolean>,
    private val editItem: MutableState<ExpedisiEntity?>,
    private val showFormDialog: MutableState<Boolean>,
    private val showBayarDialog: MutableState<ExpedisiEntity?>,
    private val showHistoryItem: MutableState<ExpedisiEntity?>,
    private val showDeleteConfirmId: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // An id absent from the map, for instance before any saldo has been computed, is shown as
        // 0.0.
        val saldo = saldoPerExpedisi.value[item.id] ?: 0.0
        // Keyed only on item, so these callbacks keep the state holders captured when this item
        // was first composed.
        val onEdit =
            remember(item) {
                BukaEditExpedisiSempit(item, isEdit, editItem, showFormDialog)
            }
        val onBayar = remember(item) { BukaBayarExpedisiSempit(item, showBayarDialog) }
        val onHistory = remember(item) { BukaRiwayatExpedisiSempit(item, showHistoryItem) }
        val onDelete = remember(item) { TanyaHapusExpedisiSempit(item, showDeleteConfirmId) }
        // Keyed on every captured value, so a new scope, dao or loadData yields a new restore
        // callback. It calls dao.restore and reloads, and the card receives it as onRefresh.
        val onConfirmDelete =
            remember(scope, dao, item, loadData) {
                PulihkanExpedisiSempit(scope, dao, item, loadData)
            }
        ExpedisiItemCard(
            item = item,
            saldo = saldo,
            modifier = Modifier,
            onEdit = onEdit,
            onBayar = onBayar,
            onHistory = onHistory,
            onDelete = onDelete,
            onRefresh = onConfirmDelete,
        )
    }
}
