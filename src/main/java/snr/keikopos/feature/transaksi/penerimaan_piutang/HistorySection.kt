/*
 * Renders the history panel for receivable payments: a row of filters, then one result view, then
 * a footer with the total. The result view is a loading indicator, an empty message, a desktop
 * grid, or a sorted list with a pagination bar. Filter edits go straight to the view model through
 * remembered callbacks. The apply button, and on the wide layout also the keyboard Search action,
 * call loadHistory. Sort key and direction live only in this composable and reorder the rows
 * already held in state. The date-range dialog is always composed and is shown or hidden by a
 * local flag.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.shared.PelunasanPiutangDesktopGrid
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonDateRangePicker
import snr.keikopos.global.CommonCompactSwitch
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.RiwayatSortControl
import snr.keikopos.models.PiutangModel
import snr.keikopos.theme.isianTegas
import snr.keikopos.util.urutkanRiwayat

/**
 * Bagian riwayat penerimaan piutang: filter periode, pencarian, urutan,
 * switch nota dihapus, daftar riwayat dan paginasi.
 */
@Composable
fun HistorySection(viewModel: PenerimaanPiutangViewModel, modifier: Modifier = Modifier) {
    // State is read again on every recomposition, so each branch below reflects the view model's
    // current values without any local copy.
    val state = viewModel.state
    // Picks one of two filter rows. They differ in the period dropdown width (fixed 180dp versus
    // weight 0.5), the button labels, and whether the search field reacts to the keyboard Search
    // action.
    val isWideScreen by AppState.isWideScreenState()
    // Callback distabilkan dengan remember(viewModel) agar input pada baris filter
    // tidak mendapat lambda baru di setiap recompose.
    val onHistoryDateFilterChange = remember(viewModel) { { s: String -> viewModel.onDateFilterChange(s) } }
    val onHistorySearchTermChange = remember(viewModel) { { s: String -> viewModel.onSearchTermChange(s) } }
    val onHistoryLoadHistory = remember(viewModel) { { viewModel.loadHistory() } }
    val onHistoryTampilkanDihapusChange = remember(viewModel) { { b: Boolean -> viewModel.onTampilkanYangDihapusChange(b) } }
    // Local visibility flag for the range dialog. Only the "Pilih range" button sets it to true,
    // and both dismiss and confirm reset it to false.
    var showHistoryDateRangePicker by remember { mutableStateOf(false) }
    // Urutan riwayat di memori untuk daftar (LazyColumn).
    var urutKey by remember { mutableStateOf("noTrx") }
    // Starts as false and is passed to urutkanRiwayat as naik together with the "noTrx" key. The
    // first render therefore uses whatever order that function gives for this pair.
    var urutNaik by remember { mutableStateOf(false) }
    // The terminal id is read from the session on each recomposition and given to
    // pembandingPiutang, so the comparator can depend on the current terminal.
    val terminalIdUrut = SessionManager.getInstance().terminalId
    // Uses the same condition as the grid branch further down. When it is true the sort control is
    // hidden, because the grid receives the unsorted list and sorts nothing here.
    val gayaDesktop = CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid
    // The sorted list is recomputed on every recomposition, not remembered. Only the LazyColumn
    // path uses it; the desktop grid is given state.historyList directly.
    val listTampil = urutkanRiwayat(
        state.historyList,
        urutKey,
        urutNaik,
        pembandingPiutang(terminalIdUrut)
    )
    // take(10) keeps the first ten characters of the stored bounds, so a value shaped like
    // yyyy-MM-dd HH:mm:ss reaches the picker as yyyy-MM-dd. Confirm hides the dialog before
    // handing the range to applyCustomDateRange. maxDays is passed through as 366.
    CommonDateRangePicker(
        showDialog = showHistoryDateRangePicker,
        onDismiss = { showHistoryDateRangePicker = false },
        onConfirm = { start, end ->
            showHistoryDateRangePicker = false
            viewModel.applyCustomDateRange(start, end)
        },
        initialStartDateStr = state.historyStartDate.take(10),
        initialEndDateStr = state.historyEndDate.take(10),
        maxDays = 366
    )

    // The children below use weight(1f) inside this Column, so the caller's modifier must give the
    // section a bounded height for the list area to fill it.
    Column(modifier = modifier) {
        if (isWideScreen) {
            // Layar lebar: satu baris — periode, pencarian, urut, tombol filter, switch.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Changing the period goes through onDateFilterChange. Choosing the "Custom"
                // option is what reveals the range button next to it.
                CustomExposedDropdown(
                    value = state.historyDateFilter,
                    onValueChange = onHistoryDateFilterChange,
                    options = state.historyDateOptions,
                    label = "Periode",
                    modifier = Modifier.width(180.dp),
                    contentDescription = "Filter periode histori"
                )
                // Compares against the literal "Custom", so the option text in historyDateOptions
                // must match it exactly for the range button to appear.
                if (state.historyDateFilter == "Custom") {
                    // Remembered without keys inside the conditional, so the lambda is created
                    // again whenever "Custom" is deselected and then selected again.
                    val openRangePicker = remember { { showHistoryDateRangePicker = true } }
                    CustomOutlinedButton(
                        text = "Pilih range",
                        onClick = openRangePicker,
                        iconTint = MaterialTheme.colorScheme.primary,
                        leadingIcon = Icons.Default.DateRange,
                        contentDescription = "Pilih rentang tanggal (buka kalender)"
                    )
                }
                // Field pencarian mengisi sisa lebar.
                CustomInput(
                    value = state.searchTerm,
                    onValueChange = onHistorySearchTermChange,
                    label = "Cari No. Trx / Customer...",
                    modifier = Modifier.weight(1f),
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = "Cari transaksi") },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = {
                        onHistoryLoadHistory()
                    }),
                    tooltip = "Cari berdasarkan nomor transaksi atau customer"
                )
                // Kontrol urut hanya tampil di luar tampilan desktop.
                if (!gayaDesktop) {
                    // Sort changes only update local state and reorder the rows already loaded. No
                    // reload is triggered.
                    RiwayatSortControl(
                        opsi = OPSI_URUT_PIUTANG,
                        urut = urutKey,
                        onUrutChange = { urutKey = it },
                        naik = urutNaik,
                        onNaikChange = { urutNaik = it },
                        modifier = Modifier.width(240.dp)
                    )
                }
                // The apply button calls loadHistory, the same action the keyboard Search triggers
                // in the field to its left.
                CustomIconButton(
                    imageVector = Icons.Default.FilterList,
                    onClick = onHistoryLoadHistory,
                    contentDescription = "FILTER",
                    tooltip = "Terapkan filter"
                )
                // Default: nota dihapus DISEMBUNYIKAN. Aktifkan switch ini untuk ikut
                // menampilkannya (baris nota Dihapus dicoret + diberi badge DIHAPUS).
                CommonCompactSwitch(
                    checked = state.tampilkanYangDihapus,
                    onCheckedChange = onHistoryTampilkanDihapusChange,
                    label = "Tampilkan yang dihapus",
                    contentDescription = "Ikut tampilkan nota yang sudah dihapus (baris dicoret + badge DIHAPUS). Default: disembunyikan."
                )
            }
        } else {
            // Layar sempit: periode, pencarian, urut, tombol refresh, switch.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With weight 0.5 the dropdown takes a third of the width it shares with the
                // search field at weight 1; fixed-width controls are measured first.
                CustomExposedDropdown(
                    value = state.historyDateFilter,
                    onValueChange = onHistoryDateFilterChange,
                    options = state.historyDateOptions,
                    label = "Periode",
                    modifier = Modifier.weight(0.5f),
                    contentDescription = "Filter periode histori"
                )
                // Same "Custom" check as the wide row, driving the same dialog flag.
                if (state.historyDateFilter == "Custom") {
                    val openRangePicker = remember { { showHistoryDateRangePicker = true } }
                    CustomOutlinedButton(
                        text = "Pilih range",
                        onClick = openRangePicker,
                        iconTint = MaterialTheme.colorScheme.primary,
                        leadingIcon = Icons.Default.DateRange,
                        contentDescription = "Pilih rentang tanggal (buka kalender)"
                    )
                }
                // Kolom pencarian mengisi sisa lebar.
                CustomInput(
                    value = state.searchTerm,
                    onValueChange = onHistorySearchTermChange,
                    label = "Cari No. Trx / Customer...",
                    modifier = Modifier.weight(1f),
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = "Cari transaksi penerimaan piutang") },
                    tooltip = "Cari transaksi penerimaan piutang"
                )
                // Same rule as the wide row: the sort control is shown unless the desktop grid is
                // in use.
                if (!gayaDesktop) {
                    RiwayatSortControl(
                        opsi = OPSI_URUT_PIUTANG,
                        urut = urutKey,
                        onUrutChange = { urutKey = it },
                        naik = urutNaik,
                        onNaikChange = { urutNaik = it },
                        modifier = Modifier.width(240.dp)
                    )
                }
                // The search field in this row has no keyboard action, so this button is the only
                // way to reload after typing. It calls loadHistory just like the wide row's
                // button.
                CustomIconButton(
                    imageVector = Icons.Default.FilterList,
                    onClick = onHistoryLoadHistory,
                    contentDescription = "Refresh",
                    tooltip = "Tampilkan Data"
                )
                // Default: nota dihapus DISEMBUNYIKAN. Aktifkan switch ini untuk ikut
                // menampilkannya (baris nota Dihapus dicoret + diberi badge DIHAPUS).
                CommonCompactSwitch(
                    checked = state.tampilkanYangDihapus,
                    onCheckedChange = onHistoryTampilkanDihapusChange,
                    label = "Tampilkan yang dihapus",
                    contentDescription = "Ikut tampilkan nota yang sudah dihapus (baris dicoret + badge DIHAPUS). Default: disembunyikan."
                )
            }
        }

        // Fixed 16dp gap between the filter row and whichever result view follows.
        Spacer(Modifier.height(16.dp))

        // Loading is checked before emptiness, so an old list stays hidden while a load runs. Both
        // placeholder boxes take weight(1f) to fill the space that the list would use.
        if (state.isLoading) {
            Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else if (state.historyList.isEmpty()) {
            // Shown only when not loading and historyList has no rows.
            Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) { Text("Tidak ada data histori", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        } else if (CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid) {
            // Desktop (bukan Android): grid pelunasan dengan paginasi sendiri. Android
            // memakai LazyColumn + bar paginasi di bawah.
            val onViewDetailDesktop = remember(viewModel) { { _: PiutangModel -> } }
            // The grid gets the raw list plus paging callbacks and handles page display itself.
            // onAction toggles deletion: an item with isDeleted set is restored through
            // undeleteHistory, and any other item is deleted through deleteHistory.
            PelunasanPiutangDesktopGrid(
                orders = state.historyList,
                faktur = state.historyFaktur,
                onViewDetail = onViewDetailDesktop,
                onAction = { item: PiutangModel -> if (item.isDeleted) viewModel.undeleteHistory(item) else viewModel.deleteHistory(item) },
                modifier = Modifier.weight(1f).fillMaxWidth(),
                totalCount = state.totalCount,
                onPageChange = viewModel::onPageChange,
                onPageSizeChange = viewModel::onPageSizeChange,
                currentPage = state.currentPage,
                pageSize = state.historyPageSize
            )
        } else {
            // weight(1f) lets the list take the leftover height so the pagination bar below stays
            // visible instead of being pushed off screen.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Receives listTampil, the locally sorted copy, so the rows appear in the order
                // chosen with the sort control.
                historyItems(listTampil, state, viewModel)
            }
            // Page number, total rows and page size come from state, and both changes are
            // forwarded to the view model, which owns paging.
            RiwayatPaginasiBarPiutangHutang(
                halamanParam = state.currentPage,
                totalBaris = state.totalCount,
                perHalaman = state.historyPageSize,
                onPageChange = { viewModel.onPageChange(it) },
                onPageSizeChange = { viewModel.onPageSizeChange(it) }
            )
        }

        // Uses the same loading and empty checks as above, so the footer appears only when rows
        // are actually shown.
        if (!state.isLoading && state.historyList.isNotEmpty()) {
            Spacer(Modifier.height(CommonUiDimens.spacingSm))
            // isianTegas is applied to primaryContainer to produce this card's background.
            CommonSurfaceCard(
                modifier = Modifier.fillMaxWidth(),
                containerColor = MaterialTheme.colorScheme.primaryContainer.isianTegas()
            ) {
                Row(
                    modifier = Modifier.padding(vertical = 8.dp, horizontal = 12.dp).fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Shows state.totalCount, the same number handed to pagination as the total
                    // row count, not the number of rows on the current page.
                    Text(
                        "Total Data: ${state.totalCount}",
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}
