/*
 * Saves the expedisi form. It builds an entity from the form fields and has siapkanUpsertBerkunci
 * check the trimmed name against existing Expedisi rows. On a conflict it writes an error into
 * formError; otherwise it upserts the row, reloads and closes the dialog. An edit keeps the
 * existing id and serverId, while a new entry gets a random UUID.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState

import java.util.UUID

import kotlinx.coroutines.CoroutineScope

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.BarisBerkunci
import snr.keikopos.db.dao.ExpedisiDao
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.versiSetelahTombstone
import snr.keikopos.db.entities.ExpedisiEntity

class SimpanFormExpedisi(
    private val db: KeikoDatabase,
    private val dao: ExpedisiDao,
    private val loadData: suspend () -> Unit,
    private val nama: MutableState<String>,
    private val editItem: MutableState<ExpedisiEntity?>,
    private val alamat: MutableState<String>,
    private val telepon: MutableState<String>,
    private val bank: MutableState<String>,
    private val noRekening: MutableState<String>,
    private val namaRekening: MutableState<String>,
    private val keterangan: MutableState<String>,
    private val formError: MutableState<String?>,
    private val showFormDialog: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The trimmed name is both what gets stored and the value given to the name check, so "
        // Abc " and "Abc" count as the same name.
        val n = nama.value.trim()
        val ent = editItem.value
        val id = ent?.id ?: UUID.randomUUID().toString()
        // Blank optional text fields are stored as null rather than as empty strings.
        val kandidat = ExpedisiEntity(
            id,
            n,
            alamat.value.ifBlank { null },
            telepon.value.ifBlank { null },
            null,
            bank.value.ifBlank { null },
            noRekening.value.ifBlank { null },
            namaRekening.value.ifBlank { null },
            keterangan.value.ifBlank { null },
            System.currentTimeMillis(),
            0,
            0,
            // Track server identity: keep from existing entity on edit, null for new.
            editItem.value?.serverId,
            null
        )
        // Null means the name is already registered.
        val upsert = db.siapkanUpsertBerkunci(
            "Expedisi",
            listOf("nama" to n),
            kandidat,
            { it.id },
            { e: ExpedisiEntity, t: BarisBerkunci ->
                e.copy(id = t.id, rowVersion = versiSetelahTombstone(e.rowVersion, t), isDeleted = 0, syncFlag = 0)
            },
            true
        )
        // On a conflict nothing is written and the dialog stays open, so the user can change the
        // name and save again.
        if (upsert == null) {
            formError.value = "Expedisi \"" + n + "\" sudah terdaftar."
            return
        }
        // The row written here may come from the lambda passed above. That lambda takes over the
        // existing row's id t.id, sets rowVersion through versiSetelahTombstone and resets
        // isDeleted and syncFlag to 0.
        dao.upsert(upsert)
        loadData()
        // The dialog closes only after the reload has finished.
        showFormDialog.value = false
    }
}
