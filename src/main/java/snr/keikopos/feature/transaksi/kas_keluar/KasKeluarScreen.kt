/*
 * Draws the cash-out screen from KasKeluarViewModel.state and sends each user action back to the
 * view model, mostly by method reference. The composables keep only UI-local state: focus
 * requesters, the snackbar host, the date-picker flag and the amount text. One-shot requests in
 * the state (focusTarget and toastMessage) are handled in LaunchedEffects and then cleared through
 * updateFocusTarget(null) and consumeToast, so each value acts once. The history panel shows a
 * spinner, a desktop grid, an empty message or a paged card list, and ends with the count and
 * total.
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
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import org.koin.compose.koinInject
import snr.keikopos.LocalRepositorySwitcher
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
import snr.keikopos.global.MaskedDateInput
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.desktop.DesktopMetaBar
import snr.keikopos.global.desktop.PILIHAN_PER_HALAMAN
import snr.keikopos.global.desktop.totalHalaman
import snr.keikopos.global.sinkronTeksAngka
import snr.keikopos.global.teksAngkaMasukan
import snr.keikopos.global.unformatAngka
import snr.keikopos.util.BackHandler

/**
 * Kas Keluar: the form of one cash-out entry (kode akun from the chart of accounts, jumlah,
 * keterangan) and its history panel, beside the form on a wide screen, in its place otherwise.
 */
@Composable
fun KasKeluarScreen(onBack: () -> Unit) {
    // The view model comes from Koin, and its state is read directly on each composition.
    val viewModel = koinInject<KasKeluarViewModel>()
    val state = viewModel.state
    val repositorySwitcher = LocalRepositorySwitcher.current
    // The account flow is remembered per repository switcher, so a new flow is made only when the
    // switcher changes. Until its first emission the dropdown has no options.
    val daftarAkun by remember(repositorySwitcher) { repositorySwitcher.coARepository.getAllAkun() }
        .collectAsState(initial = emptyList())
    // Decides whether the form stays on screen while the history is open.
    val isWideScreen by AppState.isWideScreenState()

    val snackbarHostState = remember { SnackbarHostState() }
    val mainFocus = remember { FocusRequester() }
    // Each field has its own requester, so a focusTarget coming from the view model can move focus
    // to that field.
    val focusKodeAkun = remember { FocusRequester() }
    val focusJumlah = remember { FocusRequester() }
    val focusKeterangan = remember { FocusRequester() }

    // One frame first, so the Box's focusRequester is attached before focus is requested.
    LaunchedEffect(Unit) {
        withFrameNanos { }
        mainFocus.requestFocus()
    }

    // Runs whenever focusTarget changes. After moving focus it resets the target to null, so
    // asking for the same field again counts as a new change.
    LaunchedEffect(state.focusTarget) {
        when (state.focusTarget) {
            KasKeluarState.FocusTarget.KODE_AKUN -> focusKodeAkun.requestFocus()
            KasKeluarState.FocusTarget.JUMLAH -> focusJumlah.requestFocus()
            KasKeluarState.FocusTarget.KETERANGAN -> focusKeterangan.requestFocus()
            // Null is the reset value written below, so the effect exits without resetting a
            // second time.
            null -> return@LaunchedEffect
        }
        viewModel.updateFocusTarget(null)
    }

    // showSnackbar suspends until the snackbar is dismissed or times out, so consumeToast clears
    // the message only after it has been shown. A new message restarts this effect, which cancels
    // the snackbar currently showing.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.consumeToast()
        }
    }

    // The system back action behaves like the top bar's back arrow.
    BackHandler { onBack() }

    // Escape closes the screen; preview handling sees it even while a field has focus.
    val onKeyEvent = remember(onBack) { { it: KeyEvent ->
        if (it.type == KeyEventType.KeyDown && it.key == Key.Escape) { onBack(); true } else false
    } }

    // The root Box takes focus at start, so Escape works before any field has been touched.
    // focusRequester is placed before focusable so that the request reaches this focusable node.
    Box(
        modifier = Modifier.fillMaxSize().focusRequester(mainFocus).onPreviewKeyEvent(onKeyEvent).focusable(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            CommonTopAppBar(
                title = "Kas Keluar",
                subtitle = "Pencatatan pengeluaran kas",
                onBack = onBack,
                actions = {
                    CustomIconButton(
                        icon = Icons.Default.History,
                        onClick = viewModel::toggleHistory,
                        contentDescription = if (state.showHistory) "Tutup Riwayat" else "Riwayat"
                    )
                    KasKeluarScreenSingletons.helpButton(this)
                }
            )
            // Fills the height below the top bar and splits its width between the form and the
            // history panel by weight.
            Row(
                modifier = Modifier.fillMaxWidth().weight(1f).padding(CommonUiDimens.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
            ) {
                // On a narrow screen the history takes the form's place while it is open.
                if (isWideScreen || !state.showHistory) {
                    // The form scrolls on its own, so a short window can still reach the buttons.
                    CommonSurfaceCard(modifier = Modifier.weight(0.4f).fillMaxHeight()) {
                        Column(
                            modifier = Modifier.verticalScroll(rememberScrollState()).padding(CommonUiDimens.spacingMd),
                            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                        ) {
                            // Shows the transaction number, prefixed with Edit while an existing
                            // entry is loaded (editingId is set).
                            Text(
                                if (state.editingId != null) "Edit ${state.kasTrx.noTrx.orEmpty()}" else state.kasTrx.noTrx.orEmpty(),
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.primary
                            )
                            Text(formatDateTimeString(state.kasTrx.tanggal), style = MaterialTheme.typography.labelSmall)
                            // Options are built as "kode - nama" and a choice is mapped back by
                            // rebuilding that same text. Two accounts producing identical text
                            // therefore resolve to the first one. The field itself shows only
                            // kodeAkun.
                            CustomExposedDropdown(
                                label = "Kode Akun",
                                value = state.kasTrx.kodeAkun.orEmpty(),
                                options = daftarAkun.map { "${it.kodeAkun} - ${it.nama}" },
                                onValueChange = { pilihan ->
                                    daftarAkun.firstOrNull { "${it.kodeAkun} - ${it.nama}" == pilihan }
                                        ?.let { viewModel.onKodeAkunSelected(it.kodeAkun, it.nama) }
                                },
                                modifier = Modifier.fillMaxWidth().focusRequester(focusKodeAkun),
                                contentDescription = "Kode Akun"
                            )
                            // Next on the amount field asks the view model to focus Keterangan,
                            // and the focusTarget effect above carries that out.
                            KasJumlahInput(state.kasTrx.jumlah, viewModel::onJumlahChange, focusJumlah) {
                                viewModel.updateFocusTarget(KasKeluarState.FocusTarget.KETERANGAN)
                            }
                            // Done on Keterangan saves, exactly like the button.
                            CustomInput(
                                value = state.kasTrx.keterangan.orEmpty(),
                                onValueChange = viewModel::onKeteranganChange,
                                label = "Keterangan",
                                modifier = Modifier.fillMaxWidth().focusRequester(focusKeterangan),
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                                keyboardActions = KeyboardActions(onDone = { viewModel.saveTransaction() })
                            )
                            // Both the button label and the Batal button follow editingId: Update
                            // and Batal appear only while an existing entry is being edited.
                            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                                CustomButton(
                                    text = if (state.editingId != null) "Update" else "Simpan",
                                    onClick = viewModel::saveTransaction,
                                    icon = Icons.Default.Save,
                                    isLoading = state.isSaving
                                )
                                if (state.editingId != null) {
                                    CustomOutlinedButton(text = "Batal", onClick = viewModel::cancelEdit)
                                }
                            }
                        }
                    }
                }
                // History takes 0.6 of the width beside the form. When the form is hidden it is
                // the only weighted child, so it takes the whole width.
                if (state.showHistory) {
                    KasKeluarHistorySection(viewModel, Modifier.weight(0.6f).fillMaxHeight())
                }
            }
        }

        // Composed after the Column so it overlays the content at the bottom. The toastLevel from
        // state picks the snackbar's style.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
            snackbar = { data -> CustomToastSnackbar(data = data, level = state.toastLevel) }
        )

        // Composed on every pass and driven entirely by authState. Each of its callbacks goes
        // straight to the view model's auth methods.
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
 * Draws the history panel in order: period filter with the deleted-rows switch, custom dates,
 * search, the rows and the totals. Everything else comes from the view model's state, and only the
 * date-picker flag is kept locally.
 */
@Composable
private fun KasKeluarHistorySection(viewModel: KasKeluarViewModel, modifier: Modifier = Modifier) {
    val state = viewModel.state
    // Held inside the panel, so closing the panel also discards an open picker.
    val showDateRangePicker = remember { mutableStateOf(false) }

    // The picker opens on the current start and end dates. Confirming applies the range through
    // the view model, then closes the picker.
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
                    contentDescription = "Filter periode histori kas keluar"
                )
                CommonCompactSwitch(
                    checked = state.tampilkanYangDihapus,
                    onCheckedChange = viewModel::onTampilkanYangDihapusChange,
                    label = "Tampilkan yang dihapus"
                )
            }
            // Manual dates appear only when the filter text equals the literal "Custom".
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
                    leadingIcon = KasKeluarScreenSingletons.searchIcon,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { viewModel.onPageChange(1) })
                )
                CustomIconButton(
                    icon = Icons.Default.FilterList,
                    onClick = { viewModel.onPageChange(1) },
                    contentDescription = "Tampilkan Data"
                )
            }

            // Loading takes precedence, then the desktop grid, which is given the list even when
            // it is empty. Next comes the empty message, and finally the cards with their paging
            // bar.
            if (state.isLoading) {
                Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else if (CommonUiDimens.isDesktopLayoutActive()) {
                // The grid gets the same page, total, page size and paging callbacks as the card
                // bar, so both layouts page through the view model.
                KasKeluarDesktopGrid(
                    daftar = state.historyList,
                    onEdit = viewModel::editHistory,
                    onDelete = viewModel::deleteHistory,
                    onUndelete = viewModel::undeleteHistory,
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    halamanLuar = state.currentPage,
                    totalLuar = state.totalCount,
                    perHalamanLuar = state.historyPageSize,
                    onHalaman = viewModel::onPageChange,
                    onPerHalaman = viewModel::onPageSizeChange
                )
            } else if (state.historyList.isEmpty()) {
                Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    Text("Tidak ada data histori", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            } else {
                // Weight 1f lets the list fill the space that remains after the paging bar and
                // totals below it.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(bottom = 8.dp)
                ) {
                    // Each card's content object is remembered per item and view model and invoked
                    // immediately, so its handlers are not rebuilt on every recomposition.
                    items(state.historyList) { item ->
                        CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
                            remember(item, viewModel) { KasKeluarHistoryCard(item, viewModel) }()
                        }
                    }
                }
                // The card layout's paging bar sits under the list and appears only when there are
                // rows.
                KasPaginasiBar(state.currentPage, state.totalCount, state.historyPageSize, viewModel::onPageChange, viewModel::onPageSizeChange)
            }
            // Shown in every branch, even while loading, using the view model's totalCount and
            // totalSum.
            KasTotalRiwayat(state.totalCount, state.totalSum)
        }
    }
}

/** The amount field: typed digits shown grouped, the number passed to [onJumlahChange]; Enter calls [onEnter]. */
@Composable
internal fun KasJumlahInput(jumlah: Double?, onJumlahChange: (Double) -> Unit, focusRequester: FocusRequester, onEnter: () -> Unit) {
    // The first text comes from sinkronTeksAngka with an empty previous text and the incoming
    // jumlah, where null is taken as 0.0.
    val teks = remember { mutableStateOf(sinkronTeksAngka("", jumlah ?: 0.0)) }
    // A jumlah set from elsewhere (a new entry, an entry opened for editing) reaches the field.
    LaunchedEffect(jumlah) { teks.value = sinkronTeksAngka(teks.value, jumlah ?: 0.0) }
    // Each keystroke is cleaned by teksAngkaMasukan, then unformatted and parsed. Text that does
    // not parse reports 0.0 to the view model.
    CustomInput(
        value = teks.value,
        onValueChange = {
            teks.value = teksAngkaMasukan(it)
            onJumlahChange(unformatAngka(teks.value)?.toDoubleOrNull() ?: 0.0)
        },
        label = "Jumlah",
        modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
        keyboardActions = KeyboardActions(onNext = { onEnter() }),
        visualTransformation = ThousandSeparatorTransformation()
    )
}

/** The Custom period: typed start and end dates, or a range picked in the calendar ([onPilihRange]). */
@Composable
internal fun KasRentangTanggal(
    awal: String,
    akhir: String,
    onAwalChange: (String) -> Unit,
    onAkhirChange: (String) -> Unit,
    onPilihRange: () -> Unit,
) {
    // The two date fields share the row equally, with the calendar button at the end. Each edit
    // goes straight to its callback.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
        MaskedDateInput(value = awal, onValueChange = onAwalChange, label = "Dari", modifier = Modifier.weight(1f))
        MaskedDateInput(value = akhir, onValueChange = onAkhirChange, label = "Sampai", modifier = Modifier.weight(1f))
        CustomIconButton(icon = Icons.Default.DateRange, onClick = onPilihRange, contentDescription = "Pilih range")
    }
}

/** The paging bar of the card list: rows shown out of [totalBaris], page size and previous/next page. */
@Composable
internal fun KasPaginasiBar(
    halaman: Int,
    totalBaris: Int,
    perHalaman: Int,
    onPageChange: (Int) -> Unit,
    onPageSizeChange: (Int) -> Unit,
) {
    // The page is clamped to 1..totalHalaman, so a page left over after the total has shrunk still
    // gives a valid range. For example, page 3 of 20 rows per page with 45 rows shows rows 41 to
    // 45.
    val halamanEfektif = halaman.coerceIn(1, totalHalaman(totalBaris, perHalaman))
    DesktopMetaBar(
        barisAwal = if (totalBaris == 0) 0 else (halamanEfektif - 1) * perHalaman + 1,
        barisAkhir = (halamanEfektif * perHalaman).coerceAtMost(totalBaris),
        totalBaris = totalBaris,
        halamanEfektif = halamanEfektif,
        perHalaman = perHalaman,
        pilihanPerHalaman = PILIHAN_PER_HALAMAN,
        onPageChange = onPageChange,
        onPageSizeChange = onPageSizeChange
    )
}

/** The history's count and the total of its active (not deleted) rows on this page. */
@Composable
internal fun KasTotalRiwayat(totalCount: Int, totalSum: Double) {
    // The count sits on the left and the formatted total on the right, pushed apart by
    // SpaceBetween.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text("$totalCount transaksi", style = MaterialTheme.typography.bodySmall)
        Text("Total: ${formatCurrency(totalSum)}", fontWeight = FontWeight.Bold)
    }
}
