/*
 * Top-level helpers that each take one Compose MutableState holder and read or assign its value,
 * so callback classes such as the delete confirmation and the payment save can be handed the
 * holder itself. No helper checks or transforms anything. A write is a plain state assignment, so
 * any composition reading that holder recomposes.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ExpedisiEntity

// Reads and writes of the expedisi screen's states, as the closures call them.
internal fun getMetode(metode: MutableState<String>): String = metode.value
internal fun getNoRef(noRef: MutableState<String>): String = noRef.value
internal fun getKeteranganBayar(keteranganBayar: MutableState<String>): String = keteranganBayar.value
internal fun getNotaTerpilih(notaTerpilih: MutableState<String>): String = notaTerpilih.value
internal fun getNotaOpsi(notaOpsi: MutableState<List<Pair<String, String>>>): List<Pair<String, String>> = notaOpsi.value
internal fun getShowDeleteConfirmId(showDeleteConfirmId: MutableState<String?>): String? = showDeleteConfirmId.value
/**
 * A non-null id is the one HapusExpedisiDikonfirmasi soft-deletes when it runs. Afterwards it
 * passes null here to clear the pending delete.
 */
internal fun setShowDeleteConfirmId(showDeleteConfirmId: MutableState<String?>, id: String?) { showDeleteConfirmId.value = id }
internal fun setShowBayarDialog(showBayarDialog: MutableState<ExpedisiEntity?>, item: ExpedisiEntity?) { showBayarDialog.value = item }
internal fun setShowHistoryItem(showHistoryItem: MutableState<ExpedisiEntity?>, item: ExpedisiEntity?) { showHistoryItem.value = item }
internal fun setEditItem(editItem: MutableState<ExpedisiEntity?>, item: ExpedisiEntity?) { editItem.value = item }
internal fun setIsEdit(isEdit: MutableState<Boolean>, edit: Boolean) { isEdit.value = edit }
internal fun setShowFormDialog(showFormDialog: MutableState<Boolean>, show: Boolean) { showFormDialog.value = show }
