/*
 * Shows the cash-in form and its history panel, both bound to one KasMasukViewModel from Koin,
 * with the account list read from the repository switcher's chart of accounts. Every field edit
 * and button goes to a view model method, and the screen redraws from the returned state. Several
 * one-shot state fields drive effects that report back once handled: focusTarget moves focus and
 * is then set to null, and toastMessage shows a snackbar and is then consumed. The authorization
 * dialog is always composed and follows state.authState. The history section filters, searches and
 * pages only through view model calls.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import org.koin.compose.koinInject
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.feature.shared.AuthorizationDialog
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonCompactSwitch
import snr.keikopos.global.CommonDateRangePicker
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.util.BackHandler

/**
 * Kas Masuk: the form of one cash-in entry (kode akun typed or picked from the chart of accounts,
 * jumlah, keterangan) and its history panel, beside the form on a wide screen, in its place
 * otherwise.
 */
@Composable
fun KasMasukScreen(onCloseScreen: () -> Unit) {
    val viewModel = koinInject<KasMasukViewModel>()
    // Every value the form and history show is read from this state; the screen keeps no copy of
    // it.
    val state = viewModel.state
    val repositorySwitcher = LocalRepositorySwitcher.current
    // Keyed on the switcher, so the flow is built once per repository rather than on every
    // recomposition. The list is empty until the first emission, and until then the account menu
    // has no items.
    val daftarAkun by remember(repositorySwitcher) { repositorySwitcher.coARepository.getAllAkun() }
        .collectAsState(initial = emptyList())
    // Decides below whether the form and the history can share the row.
    val isWideScreen by AppState.isWideScreenState()

    val snackbarHostState = remember { SnackbarHostState() }
    // Remembered so each requester stays bound to the same node across recompositions; mainFocus
    // belongs to the outer Box.
    val mainFocus = remember { FocusRequester() }
    val focusKodeAkun = remember { FocusRequester() }
    val focusJumlah = remember { FocusRequester() }
    val focusKeterangan = remember { FocusRequester() }

    // One frame first, so the Box's focusRequester is attached before focus is requested.
    LaunchedEffect(Unit) {
        withFrameNanos { }
        mainFocus.requestFocus()
    }

    // Keyed on the target, so the effect restarts only when the target changes. A null target is
    // the idle value and is left alone.
    LaunchedEffect(state.focusTarget) {
        when (state.focusTarget) {
            KasMasukState.FocusTarget.KODE_AKUN -> focusKodeAkun.requestFocus()
            KasMasukState.FocusTarget.JUMLAH -> focusJumlah.requestFocus()
            KasMasukState.FocusTarget.KETERANGAN -> focusKeterangan.requestFocus()
            null -> return@LaunchedEffect
        }
        // Clearing the target lets the same field be requested again later. Without it, setting
        // JUMLAH twice in a row would not change the key and would not move focus.
        viewModel.updateFocusTarget(null)
    }

    // Changing the message cancels this coroutine and starts a new one, so the newest toast wins.
    // consumeToast runs only after showSnackbar returns, that is, after the snackbar is dismissed.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.consumeToast()
        }
    }

    // The system back action and the Escape key both close the screen through the same callback.
    BackHandler { onCloseScreen() }

    // Escape closes the screen; preview handling sees it even while a field has focus.
    val onKeyEvent = remember(onCloseScreen) { { it: KeyEvent ->
        if (it.type == KeyEventType.KeyDown && it.key == Key.Escape) { onCloseScreen(); true } else false
    } }

    // focusable() must follow focusRequester(mainFocus) so the Box can take the initial focus.
    // Returning true for Escape consumes the key, and every other key goes on to the focused
    // child.
    Box(
        modifier = Modifier.fillMaxSize().focusRequester(mainFocus).onPreviewKeyEvent(onKeyEvent).focusable(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // The history icon only flips showHistory; its description follows the current state.
            CommonTopAppBar(
                title = "Kas Masuk",
                subtitle = "Pencatatan penerimaan kas",
                onBack = onCloseScreen,
                actions = {
                    CustomIconButton(
                        icon = Icons.Default.History,
                        onClick = viewModel::toggleHistory,
                        contentDescription = if (state.showHistory) "Tutup Riwayat" else "Riwayat"
                    )
                    KasMasukScreenSingletons.helpButton(this)
                }
            )
            // Example of the split: on a wide screen with history open, the form gets 0.4 and the
            // history 0.6 of the width left after spacing. On a narrow screen only one weighted
            // child is present, so it takes the whole width whatever its weight.
            Row(
                modifier = Modifier.fillMaxWidth().weight(1f).padding(CommonUiDimens.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
            ) {
                // On a narrow screen the history takes the form's place while it is open.
                if (isWideScreen || !state.showHistory) {
                    CommonSurfaceCard(modifier = Modifier.weight(0.4f).fillMaxHeight()) {
                        Column(
                            modifier = Modifier.verticalScroll(rememberScrollState()).padding(CommonUiDimens.spacingMd),
                            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                        ) {
                            // While editing, the title reads "Edit " plus the transaction number;
                            // a null number becomes an empty string in both cases.
                            Text(
                                if (state.editingId != null) "Edit ${state.kasTrx.noTrx.orEmpty()}" else state.kasTrx.noTrx.orEmpty(),
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.primary
                            )
                            Text(formatDateTimeString(state.kasTrx.tanggal), style = MaterialTheme.typography.labelSmall)
                            // The field receives the model's code and the account list; the view
                            // model decides what a typed or picked code does.
                            KasMasukKodeAkunInput(
                                kodeAkun = state.kasTrx.kodeAkun.orEmpty(),
                                daftarAkun = daftarAkun,
                                onKodeAkunChange = viewModel::onKodeAkunChange,
                                onKodeAkunSelected = viewModel::onKodeAkunSelected,
                                focusRequester = focusKodeAkun
                            )
                            // The trailing lambda does not focus the next field itself. It sets
                            // the KETERANGAN target, and the focus effect above turns that into
                            // requestFocus and then clears it.
                            KasJumlahInput(state.kasTrx.jumlah, viewModel::onJumlahChange, focusJumlah) {
                                viewModel.updateFocusTarget(KasMasukState.FocusTarget.KETERANGAN)
                            }
                            // The Done action saves exactly like the Simpan button, so an entry
                            // can be finished from the keyboard.
                            CustomInput(
                                value = state.kasTrx.keterangan.orEmpty(),
                                onValueChange = viewModel::onKeteranganChange,
                                label = "Keterangan",
                                modifier = Modifier.fillMaxWidth().focusRequester(focusKeterangan),
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                                keyboardActions = KeyboardActions(onDone = { viewModel.saveTransaction() })
                            )
                            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                                // The label shows whether saveTransaction will update the edited
                                // entry or create a new one; isSaving drives the button's loading
                                // indicator.
                                CustomButton(
                                    text = if (state.editingId != null) "Update" else "Simpan",
                                    onClick = viewModel::saveTransaction,
                                    icon = Icons.Default.Save,
                                    isLoading = state.isSaving
                                )
                                // Batal appears only while an entry is being edited.
                                if (state.editingId != null) {
                                    CustomOutlinedButton(text = "Batal", onClick = viewModel::cancelEdit)
                                }
                            }
                        }
                    }
                }
                if (state.showHistory) {
                    HistorySection(viewModel, Modifier.weight(0.6f).fillMaxHeight())
                }
            }
        }

        // Aligned over the whole screen, not inside a card. The level is read from state each time
        // a snackbar is drawn.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
            snackbar = { data -> CustomToastSnackbar(data = data, level = state.toastLevel) }
        )

        // Composed on every pass; its visibility and contents come from authState, and every
        // action goes back to the view model.
        AuthorizationDialog(
            authState = state.authState,
            onUserSelected = viewModel::onAuthUserSelected,
            onPasswordChange = viewModel::onAuthPasswordChange,
            onConfirm = viewModel::confirmAuth,
            onClose = viewModel::closeAuth
        )
    }
}

/**
 * History panel. Filtering by period, the deleted-entries switch, the search term and the page all
 * live in the view model's state; only the date picker's visibility is kept here.
 */
@Composable
private fun HistorySection(viewModel: KasMasukViewModel, modifier: Modifier = Modifier) {
    val state = viewModel.state
    // Local to this section, so it resets to closed whenever the history panel leaves composition.
    val showDateRangePicker = remember { mutableStateOf(false) }

    // Opens with the state's current start and end. A confirm sends both dates to the view model
    // before the dialog closes.
    CommonDateRangePicker(
        showDialog = showDateRangePicker.value,
        onDismiss = { showDateRangePicker.value = false },
        onConfirm = { start, end ->
            viewModel.applyCustomDateRange(start, end)
            showDateRangePicker.value = false
        },
        initialStartDateStr = state.historyStartDate,
        initialEndDateStr = state.historyEndDate
    )

    CommonSurfaceCard(modifier = modifier) {
        Column(
            modifier = Modifier.padding(CommonUiDimens.spacingMd),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                CustomExposedDropdown(
                    label = "Periode",
                    value = state.historyDateFilter,
                    options = state.historyDateOptions,
                    onValueChange = viewModel::onDateFilterChange,
                    modifier = Modifier.weight(1f),
                    contentDescription = "Filter periode histori kas masuk"
                )
                CommonCompactSwitch(
                    checked = state.tampilkanYangDihapus,
                    onCheckedChange = viewModel::onTampilkanYangDihapusChange,
                    label = "Tampilkan yang dihapus"
                )
            }
            // The manual range row appears only when the period equals the exact string "Custom".
            if (state.historyDateFilter == "Custom") {
                KasRentangTanggal(
                    state.historyStartDate, state.historyEndDate,
                    viewModel::onStartDateChange, viewModel::onEndDateChange
                ) { showDateRangePicker.value = true }
            }
            // A search (Enter or the button) starts again at the first page.
            Row(verticalAlignment = Alignment.CenterVertically) {
                CustomInput(
                    value = state.searchTerm,
                    onValueChange = viewModel::onSearchTermChange,
                    label = "Cari No. Trx / Akun / Keterangan",
                    modifier = Modifier.weight(1f),
                    leadingIcon = KasMasukScreenSingletons.searchIcon,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { viewModel.onPageChange(1) })
                )
                CustomIconButton(
                    icon = Icons.Default.FilterList,
                    onClick = { viewModel.onPageChange(1) },
                    contentDescription = "Tampilkan Data"
                )
            }

            // Order of cases: loading hides everything else; the desktop grid gets the page inputs
            // and the callbacks and draws even an empty list; otherwise an empty list shows a
            // message and no page bar.
            if (state.isLoading) {
                Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else if (CommonUiDimens.isDesktopLayoutActive()) {
                KasMasukDesktopGrid(
                    daftar = state.historyItems,
                    onEdit = viewModel::editHistory,
                    onDelete = viewModel::deleteHistory,
                    onUndelete = viewModel::undeleteHistory,
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    halamanLuar = state.currentPage,
                    totalLuar = state.historyTotalCount,
                    perHalamanLuar = state.historyPageSize,
                    onHalaman = viewModel::onPageChange,
                    onPerHalaman = viewModel::onPageSizeChange
                )
            } else if (state.historyItems.isEmpty()) {
                Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    Text("Tidak ada data histori", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            } else {
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(bottom = 8.dp)
                ) {
                    // Each history row is a card; the edit, delete and undelete click classes call
                    // the matching view model methods.
                    items(state.historyItems) { item ->
                        CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
                            // The remembered value is invoked at once. Keying it on item and
                            // viewModel keeps one instance per row until either changes.
                            remember(item, viewModel) { KasMasukHistoryCard(item, viewModel) }()
                        }
                    }
                }
                // Shares currentPage, the total count and the page size with the desktop grid, so
                // both layouts page the same query.
                KasPaginasiBar(state.currentPage, state.historyTotalCount, state.historyPageSize, viewModel::onPageChange, viewModel::onPageSizeChange)
            }
            // Shown in every case, even while loading, using the last known count and sum.
            KasTotalRiwayat(state.historyTotalCount, state.historyTotalJumlah)
        }
    }
}

/**
 * The kode akun field: a typed code is taken on Enter ([onKodeAkunChange]); the list button picks
 * an account of the chart of accounts ([onKodeAkunSelected]).
 */
@Composable
private fun KasMasukKodeAkunInput(
    kodeAkun: String,
    daftarAkun: List<AkunEntity>,
    onKodeAkunChange: (String) -> Unit,
    onKodeAkunSelected: (String, String) -> Unit,
    focusRequester: FocusRequester,
) {
    // Restarts from the model's value whenever that changes (a pick, a new entry, an edit).
    val teks = remember(kodeAkun) { mutableStateOf(kodeAkun) }
    // Separate from the text: opening the menu does not change what is typed.
    val menuTerbuka = remember { mutableStateOf(false) }
    // Typing changes only the local text. The view model sees the code, trimmed, only on the Next
    // action, so a code typed and then left without Next is not applied.
    CustomInput(
        value = teks.value,
        onValueChange = { teks.value = it },
        label = "Kode Akun",
        modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
        keyboardActions = KeyboardActions(onNext = { onKodeAkunChange(teks.value.trim()) }),
        trailingIcon = {
            Box {
                // The button sits inside a Box so the dropdown is anchored to it.
                CustomIconButton(icon = Icons.Default.ArrowDropDown, onClick = { menuTerbuka.value = true }, contentDescription = "Pilih akun")
                DropdownMenu(expanded = menuTerbuka.value, onDismissRequest = { menuTerbuka.value = false }) {
                    // One item per account, labelled code and name. The menu closes before the
                    // pick is passed on with both the code and the name.
                    daftarAkun.forEach { akun ->
                        DropdownMenuItem(
                            text = { Text("${akun.kodeAkun} - ${akun.nama}") },
                            onClick = {
                                menuTerbuka.value = false
                                onKodeAkunSelected(akun.kodeAkun, akun.nama)
                            }
                        )
                    }
                }
            }
        }
    )
}
