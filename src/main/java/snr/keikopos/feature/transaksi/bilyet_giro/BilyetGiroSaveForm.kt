/*
 * Builds one entity from the form's field states and the separately supplied amount n, passes it
 * to the DAO's upsert, refreshes the history list, and closes the form dialog. When an item is
 * being edited, its id, noTrx and serverId are carried over. Otherwise a new random UUID is used
 * and noTrx and serverId stay null.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity

/**
 * Menyimpan data formulir Bilyet Giro, menggabungkan nilai dari semua state
 * ke dalam entity, dan melakukan operasi upsert ke database.
 */
internal class BilyetGiroSaveForm(
    private val n: Double,
    private val dao: BilyetGiroDao,
    private val editItemState: MutableState<BilyetGiroEntity?>,
    private val noBgState: MutableState<String>,
    private val tanggalState: MutableState<String>,
    private val jatuhTempoState: MutableState<String>,
    private val bankState: MutableState<String>,
    private val namaPenulisState: MutableState<String>,
    private val statusState: MutableState<String>,
    private val tipeState: MutableState<String>,
    private val sumberState: MutableState<String>,
    private val keteranganState: MutableState<String>,
    private val listState: MutableState<List<BilyetGiroEntity>>,
    private val showFormDialogState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val editItem = editItemState.value
        val item = BilyetGiroEntity(
            editItem?.id ?: UUID.randomUUID().toString(),
            noBgState.value,
            tanggalState.value,
            jatuhTempoState.value,
            n,
            bankState.value,
            namaPenulisState.value.takeIf { it.isNotBlank() },
            statusState.value,
            tipeState.value,
            sumberState.value,
            editItemState.value?.noTrx,
            keteranganState.value.takeIf { it.isNotBlank() },
            null,
            System.currentTimeMillis(),
            0,
            0,
            editItemState.value?.serverId,
            null
        )
        dao.upsert(item)
        listState.value = dao.selectRiwayat()
        // The dialog is closed last, so it stays open if the write or the reload throws.
        showFormDialogState.value = false
    }
}
