/*
 * Lists supplier down payments from the database, shows them as a desktop grid or a card list
 * depending on the layout, and edits them in a dialog form. All state lives in remembered
 * MutableStates inside the composable; the form fields are plain strings that the confirm handler
 * parses. Soft delete runs in a coroutine and reloads the list afterwards, while saving and
 * restoring are handed to task objects that receive the DAO and the list state. The supplier
 * picker opens in a responsive sheet and writes its choice back into the form.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Badge
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.SupplierEntity
import snr.keikopos.db.entities.UangMukaSupplierEntity
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.feature.shared.CariSupplier
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.theme.statusRona
import snr.keikopos.util.BackHandler

/** Uang muka (DP) ke supplier: daftar beserta sisanya, catat/edit, hapus dan pulihkan. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UangMukaSupplierScreen(onBack: () -> Unit = {}) {
    // Coroutines launched from this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val dao = DatabaseHelper.getDatabase().uangMukaSupplierDao()

    // Plain remember: this state survives recomposition but starts over each time the screen is
    // entered again.
    val list = remember { mutableStateOf<List<UangMukaSupplierEntity>>(emptyList()) }
    val showFormDialog = remember { mutableStateOf(false) }
    val editItem = remember { mutableStateOf<UangMukaSupplierEntity?>(null) }
    val selectedSupplier = remember { mutableStateOf<SupplierEntity?>(null) }
    // Held as a digits-only string; the confirm handler parses it, and anything that cannot be
    // parsed counts as 0.
    val nominal = remember { mutableStateOf("") }
    val metode = remember { mutableStateOf("tunai") }
    val noRef = remember { mutableStateOf("") }
    val keterangan = remember { mutableStateOf("") }
    val showCariSupplier = remember { mutableStateOf(false) }

    // The form's focus chain: Nominal and Metode hand focus to No. Ref, and No. Ref hands it to
    // Keterangan.
    val focusNoRef = remember { FocusRequester() }
    val focusKeterangan = remember { FocusRequester() }

    // With the key Unit, the list is loaded once per entry into composition.
    LaunchedEffect(Unit) { list.value = dao.selectRiwayat() }

    BackHandler { onBack() }

    // Fills the form from [item] (null = a new entry) and opens it.
    val bukaForm: (UangMukaSupplierEntity?) -> Unit = { item ->
        editItem.value = item
        selectedSupplier.value = item?.let { SupplierEntity(it.supplier, it.namaSupplier) }
        nominal.value = item?.jumlah?.toLong()?.toString().orEmpty()
        metode.value = item?.metodeBayar ?: "tunai"
        noRef.value = item?.noRef.orEmpty()
        keterangan.value = item?.keterangan.orEmpty()
        showFormDialog.value = true
    }
    // No closure exists for delete: soft delete, then reload, like the restore closures.
    val hapus: (UangMukaSupplierEntity) -> Unit = { item ->
        scope.launch {
            // The deletion stamp is the current time in milliseconds. The reload runs in the same
            // coroutine after the write, so it sees the change.
            dao.softDelete(item.id, System.currentTimeMillis())
            list.value = dao.selectRiwayat()
        }
    }

    Column(Modifier.fillMaxSize()) {
        CommonTopAppBar(
            title = "Uang Muka Supplier", subtitle = "DP/termin ke supplier",
            onBack = onBack,
            actions = {
                HelpButton("Uang Muka Supplier")
                CustomIconButton(
                    Icons.Default.AddCircle,
                    { bukaForm(null) },
                    contentDescription = "Tambah",
                    tint = MaterialTheme.colorScheme.primary,
                    tooltip = "Catat uang muka supplier baru",
                )
            }
        )
        // Both views share the edit and delete closures, but each uses its own restore task class;
        // both restore tasks get the DAO and the list state.
        if (CommonUiDimens.isDesktopLayoutActive()) {
            UangMukaSupplierDesktopGrid(
                daftar = list.value,
                onEdit = bukaForm,
                onDelete = hapus,
                onRestore = { scope.launch(block = UangMukaSupplierGridRestorer(dao, it, list)) },
                modifier = Modifier.fillMaxSize().padding(CommonUiDimens.spacingMd)
            )
        } else {
            CommonSurfaceCard(modifier = Modifier.fillMaxSize()) {
                LazyColumn(
                    Modifier.fillMaxSize().padding(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The placeholder appears only for an empty list. Rows are keyed by id, so
                    // each card keeps its identity when a reload reorders the list.
                    if (list.value.isEmpty()) item { Text("Belum ada uang muka supplier", Modifier.padding(8.dp)) }
                    items(list.value, key = { it.id }) { item ->
                        UangMukaSupplierCard(
                            item = item,
                            onEdit = { bukaForm(item) },
                            onDelete = { hapus(item) },
                            onRestore = { scope.launch(block = UangMukaSupplierCardRestorer(dao, item, list)) }
                        )
                    }
                }
            }
        }
    }

    // Dismiss only hides the dialog; the field values stay until bukaForm fills them again on the
    // next open.
    if (showFormDialog.value) {
        CustomDialog(
            title = if (editItem.value != null) "Edit Uang Muka Supplier" else "Tambah Uang Muka Supplier",
            onDismiss = { showFormDialog.value = false },
            onConfirm = {
                val n = nominal.value.toDoubleOrNull() ?: 0.0
                val supplierKode = selectedSupplier.value?.kode ?: editItem.value?.supplier
                // Like the sibling forms: nothing is saved without a supplier and a positive amount.
                if (supplierKode != null && n > 0.0) {
                    // Reached only with a supplier and an amount above 0: "250000" parses to
                    // 250000.0, while an empty field gives 0.0, nothing happens and the dialog
                    // stays open. With no supplier picked, the supplier code of the row being
                    // edited is used. The saver also gets the dialog flag and the list state.
                    scope.launch(block = UangMukaSupplierFormSaver(
                        supplierKode, n, dao, editItem, selectedSupplier, metode, noRef, keterangan, list, showFormDialog
                    ))
                }
            },
            confirmText = if (editItem.value != null) "Simpan" else "Tambah",
            dismissText = "Batal",
            buttonCount = 2,
            dialogType = DialogType.INFO
        ) {
            // The form writes straight into the screen's states passed here.
            FormUangMuka(selectedSupplier, showCariSupplier, nominal, metode, noRef, focusNoRef, keterangan, focusKeterangan)
        }
    }

    // skipPartiallyExpanded makes the sheet skip its half-open stop.
    CommonResponsiveSheet(
        show = showCariSupplier.value,
        onDismiss = { showCariSupplier.value = false },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        isWideScreen = CommonUiDimens.isWideScreen()
    ) {
        // Choosing a supplier writes it into the form and closes the sheet in one step.
        CariSupplier(
            onDismiss = { showCariSupplier.value = false },
            onSelect = { selectedSupplier.value = it; showCariSupplier.value = false }
        )
    }
}

/**
 * Has no state of its own: every field reads and writes the screen's MutableStates, so the
 * dialog's confirm sees exactly what is shown. Key handlers move focus along the requesters it is
 * given.
 */
@Composable
private fun FormUangMuka(
    selectedSupplier: MutableState<SupplierEntity?>,
    showCariSupplier: MutableState<Boolean>,
    nominal: MutableState<String>,
    metode: MutableState<String>,
    noRef: MutableState<String>,
    focusNoRef: FocusRequester,
    keterangan: MutableState<String>,
    focusKeterangan: FocusRequester,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Read-only, so only the search button, through the supplier sheet, changes it. It shows
        // the name, or the code when the name is null.
        CustomInput(
            value = selectedSupplier.value?.let { it.nama ?: it.kode }.orEmpty(),
            onValueChange = {},
            label = "Supplier",
            readOnly = true,
            trailingIcon = {
                CustomIconButton(Icons.Default.Search, { showCariSupplier.value = true }, contentDescription = "Pilih supplier")
            },
            modifier = Modifier.fillMaxWidth()
        )
        CustomInput(
            value = nominal.value,
            onValueChange = { nominal.value = it.filter { c -> c.isDigit() } },
            label = "Nominal",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            visualTransformation = ThousandSeparatorTransformation(),
            modifier = Modifier.fillMaxWidth()
                .onPreviewKeyEvent(UangMukaSupplierNominalEnterHandler(focusNoRef))
        )
        // The three method keys are fixed here; a new entry starts at "tunai".
        CustomExposedDropdown(
            label = "Metode",
            value = metode.value,
            options = listOf("tunai", "transfer", "bg"),
            onValueChange = { metode.value = it },
            modifier = Modifier.fillMaxWidth()
                .onPreviewKeyEvent(UangMukaSupplierMetodeTabHandler(focusNoRef))
        )
        // Carries focusNoRef, the target of the Enter and Tab handlers above.
        CustomInput(
            value = noRef.value,
            onValueChange = { noRef.value = it },
            label = "No. Ref",
            modifier = Modifier.fillMaxWidth().focusRequester(focusNoRef)
                .onPreviewKeyEvent(UangMukaSupplierNoRefEnterHandler(focusKeterangan))
        )
        CustomInput(
            value = keterangan.value,
            onValueChange = { keterangan.value = it },
            label = "Keterangan",
            modifier = Modifier.fillMaxWidth().focusRequester(focusKeterangan)
        )
    }
}

// Card for one down payment on a narrow screen: supplier, status, amounts and the actions.
@Composable
private fun UangMukaSupplierCard(
    item: UangMukaSupplierEntity,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onRestore: () -> Unit,
) {
    // isDeleted is an integer flag; only the value 1 counts as deleted.
    val dihapus = item.isDeleted == 1
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface), elevation = CardDefaults.cardElevation(2.dp)) {
        Row(Modifier.padding(12.dp).fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A null or blank supplier name falls back to the supplier code.
                    Text(
                        item.namaSupplier?.takeIf { it.isNotBlank() } ?: item.supplier,
                        style = MaterialTheme.typography.titleSmall,
                        color = if (dihapus) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
                    )
                    if (dihapus) {
                        Badge(containerColor = MaterialTheme.colorScheme.error, content = UangMukaSupplierScreenSingletons.deletedBadgeContent)
                    } else {
                        // A live entry shows LUNAS or AKTIF from its lunas flag, in the colours
                        // that statusRona returns for that status.
                        val status = if (item.lunas) "LUNAS" else "AKTIF"
                        val rona = statusRona(status)
                        BadgeBox(text = status, ink = rona.ink, rona = rona)
                    }
                }
                // A null method or reference is dropped before joining, so no empty segment
                // appears.
                Text(
                    listOfNotNull(formatDateTimeString(item.tanggal), item.metodeBayar, item.noRef).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text("Nilai DP ${formatCurrency(item.jumlah)}", style = MaterialTheme.typography.bodyMedium)
                // Uses the error colour while anything is left, and the tertiary colour once sisa
                // is 0 or less.
                Text(
                    "Terpakai ${formatCurrency(item.sudahDigunakan)} · Sisa ${formatCurrency(item.sisa)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = if (item.sisa > 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.tertiary
                )
                val ket = item.keterangan
                if (!ket.isNullOrBlank()) Text(ket, style = MaterialTheme.typography.bodySmall)
            }
            // A deleted entry offers only restore, as the desktop grid does.
            if (dihapus) {
                CustomIconButton(Icons.Default.Restore, onRestore, contentDescription = "Pulihkan", tint = MaterialTheme.colorScheme.primary, tooltip = "Pulihkan uang muka yang dihapus")
            } else {
                // A live entry offers edit and a delete that can be undone.
                CustomIconButton(Icons.Default.Edit, onEdit, contentDescription = "Edit", tint = MaterialTheme.colorScheme.primary, tooltip = "Edit uang muka supplier ini")
                CustomIconButton(Icons.Default.Delete, onDelete, contentDescription = "Hapus", tint = MaterialTheme.colorScheme.error, tooltip = "Hapus uang muka supplier ini (masih bisa dipulihkan)")
            }
        }
    }
}
