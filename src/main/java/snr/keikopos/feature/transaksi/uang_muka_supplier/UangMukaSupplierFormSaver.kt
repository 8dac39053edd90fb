package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.runtime.MutableState
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.dao.UangMukaSupplierDao
import snr.keikopos.db.entities.SupplierEntity
import snr.keikopos.db.entities.UangMukaSupplierEntity
import snr.keikopos.util.DateTimeUtils

class UangMukaSupplierFormSaver(
    private val supplierKode: String,
    private val nominal: Double,
    private val dao: UangMukaSupplierDao,
    private val editItem: MutableState<UangMukaSupplierEntity?>,
    private val selectedSupplier: MutableState<SupplierEntity?>,
    private val metode: MutableState<String>,
    private val noRef: MutableState<String>,
    private val keterangan: MutableState<String>,
    private val list: MutableState<List<UangMukaSupplierEntity>>,
    private val showFormDialog: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Editing keeps the existing id so the upsert overwrites that row; a new entry gets a
        // fresh random UUID instead.
        val id = editItem.value?.id ?: UUID.randomUUID().toString()

        // When editing, date, used amount, transaction number, paid flag and server id carry over
        // unchanged and sisa is the (new) nominal less the amount used. A new entry starts unused,
        // with sisa equal to nominal, e.g. nominal 500000 gives sisa 500000.
        val entity = UangMukaSupplierEntity(
            id = id,
            supplierKode,
            selectedSupplier.value?.nama,
            tanggal = editItem.value?.tanggal ?: DateTimeUtils.getCurrentDateTimeString(),
            nominal,
            metode.value,
            noRef.value.ifBlank { null },
            keterangan.value.ifBlank { null },
            sudahDigunakan = editItem.value?.sudahDigunakan ?: 0.0,
            sisa = nominal - (editItem.value?.sudahDigunakan ?: 0.0),
            noTrx = editItem.value?.noTrx,  // Simpan no_trx awal (tetap)
            lunas = editItem.value?.lunas ?: false,
            null,
            System.currentTimeMillis(),
            0,
            0,
            serverId = editItem.value?.serverId,
            null
        )

        // The dialog closes only after the save and reload finish, so a failing upsert leaves the
        // form open.
        dao.upsert(entity)
        list.value = dao.selectRiwayat()
        showFormDialog.value = false
    }

}
