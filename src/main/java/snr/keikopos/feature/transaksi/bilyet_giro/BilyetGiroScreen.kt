/*
 * Manages bilyet giro records: it loads their history from the DAO, filters it by status, and
 * opens a form dialog, a cash-out (cairkan) confirmation or a delete confirmation. Each piece of
 * UI state is a remembered MutableState. Helpers such as BilyetGiroContent, onSave and the
 * confirmed blocks receive the State holders themselves rather than their values, so they can
 * write back the list and the dialog flags. Which dialog shows depends only on which state is set:
 * the form flag, a non-null cairkan id or a non-null delete id.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BilyetGiroEntity
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.global.formatCurrency
import snr.keikopos.util.BackHandler
import snr.keikopos.util.DateTimeUtils

@Composable
fun BilyetGiroScreen(onBack: () -> Unit = {}) {
    val scope = rememberCoroutineScope()
    val db = DatabaseHelper.getDatabase()
    val dao = db.bilyetGiroDao()

    // Each holder is read here through its delegated var, while the holder itself goes to helpers,
    // so writes from either side change the same state.
    val listState = remember { mutableStateOf<List<BilyetGiroEntity>>(emptyList()) }
    var list by listState
    val showFormDialogState = remember { mutableStateOf(false) }
    var showFormDialog by showFormDialogState
    val isEditState = remember { mutableStateOf(false) }
    var isEdit by isEditState
    val editItemState = remember { mutableStateOf<BilyetGiroEntity?>(null) }
    var editItem by editItemState
    val showDeleteConfirmIdState = remember { mutableStateOf<String?>(null) }
    var showDeleteConfirmId by showDeleteConfirmIdState
    val showCairkanConfirmIdState = remember { mutableStateOf<String?>(null) }
    var showCairkanConfirmId by showCairkanConfirmIdState

    // "ALL" means no filtering; any other value must equal an entity's status exactly to keep that
    // entity.
    val filterStatusState = remember { mutableStateOf("ALL") }
    var filterStatus by filterStatusState

    val isWideScreenState = AppState.isWideScreenState()

    val mainFocus = remember { FocusRequester() }
    val focusNoBG = remember { FocusRequester() }
    val focusBank = remember { FocusRequester() }
    val focusPenulis = remember { FocusRequester() }
    val focusKeterangan = remember { FocusRequester() }

    // Runs once when the screen enters composition. withFrameNanos waits one frame so the root Box
    // and its focusRequester are attached before requestFocus; requesting earlier can fail because
    // the requester is not yet attached.
    LaunchedEffect(Unit) {
        list = dao.selectRiwayat()
        withFrameNanos { }
        mainFocus.requestFocus()
    }

    BackHandler{onBack()}

    // Only a KeyDown of Escape is consumed and calls onBack. Every other event returns false and
    // passes on to children. The handler is rebuilt only when onBack changes.
    val onKeyEvent = remember(onBack) { { it: KeyEvent ->
        if (it.type == KeyEventType.KeyDown) {
            if (it.key == Key.Escape) { onBack(); true } else false
        } else false
    }}

    // Recomputed only when the list or the filter changes. For example, the filter "CAIR" keeps
    // just the entries whose status is exactly "CAIR".
    val filteredList = remember(list, filterStatus) {
        if (filterStatus == "ALL") list else list.filter { it.status == filterStatus }
    }

    // onPreviewKeyEvent sees Escape before focused children do. focusable lets this Box hold the
    // focus that mainFocus requests.
    Box(
        modifier = Modifier.fillMaxSize()
            .focusRequester(mainFocus).onPreviewKeyEvent(onKeyEvent).focusable(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
            CommonTopAppBar(
                title = "Bilyet Giro", subtitle = "Kelola data BG",
                onBack = onBack,
                actions = { addBilyetGiroAction(isEditState, editItemState, showFormDialogState) }
            )
            CommonSurfaceCard(modifier = Modifier.fillMaxSize()) {
                BilyetGiroContent(
                    filteredList, scope, dao, filterStatusState, isEditState, editItemState,
                    showFormDialogState, showCairkanConfirmIdState,
                    showDeleteConfirmIdState, listState, isWideScreenState
                )
            }
        }
    }

    // Every field is remembered with editItem as its key, so picking a different item, or null for
    // a new entry, resets the form to that item's values.
    if (showFormDialog) {
        val item = editItem
        val noBG = remember(item) { mutableStateOf(item?.noBG ?: "") }
        // Both dates keep only their first 10 characters. A new entry starts from the current
        // date-time string cut the same way.
        val tgl = remember(item) { mutableStateOf(item?.tanggal?.take(10) ?: DateTimeUtils.getCurrentDateTimeString().take(10)) }
        val jt = remember(item) { mutableStateOf(item?.jatuhTempo?.take(10) ?: "") }
        // Nilai is prefilled only when isEdit is true.
        val nilai = remember(item) { mutableStateOf(if (isEdit) item?.nilai?.toString() ?: "" else "") }
        val bank = remember(item) { mutableStateOf(item?.bank ?: "") }
        val penulis = remember(item) { mutableStateOf(item?.namaPenulis ?: "") }
        // A new entry defaults to status BEREDAR, type MASUK and source PENJUALAN.
        val status = remember(item) { mutableStateOf(item?.status ?: "BEREDAR") }
        val tipe = remember(item) { mutableStateOf(item?.tipe ?: "MASUK") }
        val sumber = remember(item) { mutableStateOf(item?.sumber ?: "PENJUALAN") }
        val keterangan = remember(item) { mutableStateOf(item?.keterangan ?: "") }

        CustomDialog(
            title = if (isEdit) "Edit Bilyet Giro" else "Tambah Bilyet Giro",
            onDismiss = { showFormDialog = false },
            onConfirm = { onSave(scope, nilai, noBG, jt, dao, editItemState, tgl, bank, penulis, status, tipe, sumber, keterangan, listState, showFormDialogState) },
            confirmText = if (isEdit) "Simpan" else "Tambah",
            dismissText = "Batal",
            buttonCount = 2,
            dialogType = DialogType.INFO
        ) {
            FormContent(noBG, focusNoBG, tgl, jt, nilai, bank, focusBank, penulis, focusPenulis, keterangan, focusKeterangan, status, tipe, sumber)
        }
    }

    // The target is looked up in the full list, not the filtered one. If the id is missing, target
    // is null and the message shows "null" as the number.
    if (showCairkanConfirmId != null) {
        val target = list.find { it.id == showCairkanConfirmId }
        CustomDialog(
            title = "Cairkan BG?",
            message = "BG #${target?.noBG} akan ditandai sebagai CAIR. Yakin?",
            confirmText = "CAIRKAN",
            dismissText = "BATAL",
            buttonCount = 2,
            dialogType = DialogType.QUESTION,
            onConfirm = { scope.launch(block = BilyetGiroCairkanConfirmed(showCairkanConfirmIdState, dao, listState)) },
            onDismiss = { showCairkanConfirmId = null }
        )
    }

    if (showDeleteConfirmId != null) {
        val target = list.find { it.id == showDeleteConfirmId }
        CustomDialog(
            title = "Hapus Bilyet Giro?",
            message = "Yakin ingin menghapus BG #${target?.noBG} sebesar ${formatCurrency(target?.nilai ?: 0.0)}?",
            confirmText = "HAPUS",
            dismissText = "BATAL",
            buttonCount = 2,
            dialogType = DialogType.QUESTION,
            onConfirm = { scope.launch(block = BilyetGiroDeleteConfirmed(showDeleteConfirmIdState, dao, listState)) },
            onDismiss = { showDeleteConfirmId = null }
        )
    }
}
