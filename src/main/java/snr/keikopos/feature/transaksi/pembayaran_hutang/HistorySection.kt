/*
 * Shows a filterable, paged history of payments held in the view model's state, in three stacked
 * parts: a filter row, the result area and a summary card for the page. Filter controls, the
 * delete and restore actions, and the page controls all go to view model methods, and the results
 * come back through `viewModel.state`. Three pieces of UI state are local and remembered: the
 * date-picker flag, the sort key and the sort direction. Sorting changes only the order of rows in
 * the card list, without calling the view model, while the desktop grid and the summary read
 * `state.historyList` as it is.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.shared.PelunasanHutangDesktopGrid
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonCompactSwitch
import snr.keikopos.global.CommonDateRangePicker
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.RiwayatSortControl
import snr.keikopos.global.formatCurrency
import snr.keikopos.theme.isianTegas
import snr.keikopos.util.urutkanRiwayat

@Composable
fun HistorySection(
    viewModel: PembayaranHutangViewModel,
    modifier: Modifier = Modifier
) {
    val state = viewModel.state

    // LOGIC: Cek orientasi layar
    val isWideScreen by AppState.isWideScreenState()
    // Set to true only by the "Pilih range" buttons and back to false on dismiss or confirm. Since
    // it uses `remember` and not `rememberSaveable`, an open dialog does not survive recreation of
    // the composition.
    val showDateRangePicker = remember { mutableStateOf(false) }

    // The sort key and direction are kept only in this composable, so changing them re-sorts the
    // current page locally and never reloads data.
    val urut = remember { mutableStateOf(URUT_NOMOR) }
    // Passed as the `naik` flag to `urutKanRiwayat` and `RiwayatSortControl`, starting as false.
    val urutNaik = remember { mutableStateOf(false) }
    // Read on every recomposition and used to build the comparator from `pembandingHutang`, so the
    // sort order can depend on the current terminal.
    val terminalIdUrut = SessionManager.getInstance().getTerminalId()
    // The same test chooses the desktop grid at the content branch below, so the sort control
    // shows only when the sorted card list is the one displayed.
    val gayaDesktop = CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid
    // Computed on every recomposition from the current page. Only the card list shows this; on the
    // desktop path it is built but never read.
    val listTampil =
        urutkanRiwayat(
            state.historyList,
            urut.value,
            urutNaik.value,
            pembandingHutang(terminalIdUrut),
        )

    // Always composed but visible only while the flag is true. The initial strings keep at most
    // their first 10 characters of the stored range, and `maxDays` limits the chosen span to 366
    // days.
    CommonDateRangePicker(
        showDialog = showDateRangePicker.value,
        onDismiss = { showDateRangePicker.value = false },
        onConfirm = { start, end ->
            viewModel.applyCustomDateRange(start, end)
            showDateRangePicker.value = false
        },
        initialStartDateStr = state.historyStartDate.take(10),
        initialEndDateStr = state.historyEndDate.take(10),
        maxDays = 366
    )

    // The order is filter row, a 16 dp spacer, the content area, then the summary. The content
    // boxes use `weight(1f)`, so they take whatever height the filter row and summary leave.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // --- Filter Section ---
        if (isWideScreen) {
            // --- VERSI LANDSCAPE (Compact 1 Baris - pakai wrapper seragam) ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 1. Dropdown
                CustomExposedDropdown(
                    label = "Periode",
                    value = state.historyDateFilter,
                    options = state.historyDateOptions,
                    onValueChange = viewModel::onDateFilterChange,
                    modifier = Modifier.width(180.dp),
                    contentDescription = "Filter periode histori pembayaran"
                )

                // The button appears only when the filter equals the exact string "Custom". Any
                // other option hides it, although the last chosen range stays in state.
                if (state.historyDateFilter == "Custom") {
                    CustomOutlinedButton(
                        text = "Pilih range",
                        onClick = { showDateRangePicker.value = true },
                        leadingIcon = Icons.Default.DateRange,
                        iconTint = MaterialTheme.colorScheme.primary,
                        contentDescription = "Pilih rentang tanggal (buka kalender)",
                    )
                }

                // 2. Search
                CustomInput(
                    value = state.searchTerm,
                    onValueChange = viewModel::onSearchTermChange,
                    label = "Cari No. Trx / Supplier...",
                    modifier = Modifier.weight(1f),
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    tooltip = "Cari transaksi atau supplier",
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { viewModel.loadHistory() })
                )

                // Changing either value here only reorders `listTampil` on the next recomposition,
                // with no view model call.
                if (!gayaDesktop) {
                    RiwayatSortControl(
                        opsi = OPSI_URUT_HUTANG,
                        urut = urut.value,
                        onUrutChange = { urut.value = it },
                        naik = urutNaik.value,
                        onNaikChange = { urutNaik.value = it },
                        modifier = Modifier.width(240.dp),
                    )
                }

                // 3. Filter Button
                CustomIconButton(
                    icon = Icons.Default.FilterList,
                    onClick = { viewModel.loadHistory() },
                    text = "FILTER",
                    contentDescription = "Terapkan filter pencarian",
                )

                // Passes the toggle straight to the view model. Whether deleted rows then appear
                // depends on what the view model loads into `historyList`.
                CommonCompactSwitch(
                    checked = state.tampilkanYangDihapus,
                    onCheckedChange = viewModel::onTampilkanYangDihapusChange,
                    label = "Tampilkan yang dihapus",
                    contentDescription =
                        "Ikut tampilkan nota yang sudah dihapus (baris dicoret + badge DIHAPUS). Default: disembunyikan.",
                )
            }
        } else {
            // --- VERSI PORTRAIT (Responsive 1 Baris - pakai wrapper seragam) ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 1. Dropdown (PORTRAIT/HP: 0.5f)
                CustomExposedDropdown(
                    label = "Periode",
                    value = state.historyDateFilter,
                    options = state.historyDateOptions,
                    onValueChange = viewModel::onDateFilterChange,
                    modifier = Modifier.weight(0.5f),
                    contentDescription = "Filter periode histori pembayaran"
                )

                // Same rule as in the wide row: shown only for "Custom".
                if (state.historyDateFilter == "Custom") {
                    CustomOutlinedButton(
                        text = "Pilih range",
                        onClick = { showDateRangePicker.value = true },
                        leadingIcon = Icons.Default.DateRange,
                        iconTint = MaterialTheme.colorScheme.primary,
                        contentDescription = "Pilih rentang tanggal (buka kalender)",
                    )
                }

                // 2. Search (PORTRAIT/HP: 1f)
                CustomInput(
                    value = state.searchTerm,
                    onValueChange = viewModel::onSearchTermChange,
                    label = "Cari No. Trx / Supplier...",
                    modifier = Modifier.weight(1f),
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    tooltip = "Cari transaksi atau supplier"
                )

                // Same local-only sort control as in the wide row, hidden under desktop style.
                if (!gayaDesktop) {
                    RiwayatSortControl(
                        opsi = OPSI_URUT_HUTANG,
                        urut = urut.value,
                        onUrutChange = { urut.value = it },
                        naik = urutNaik.value,
                        onNaikChange = { urutNaik.value = it },
                        modifier = Modifier.width(240.dp),
                    )
                }

                // 3. Filter Button (PORTRAIT/HP: Ikon Button)
                CustomIconButton(
                    icon = Icons.Default.FilterList,
                    onClick = { viewModel.loadHistory() },
                    text = "Refresh",
                    contentDescription = "Tampilkan Data",
                )

                // The same deleted-rows switch as in the wide row, handled by the same view model
                // method.
                CommonCompactSwitch(
                    checked = state.tampilkanYangDihapus,
                    onCheckedChange = viewModel::onTampilkanYangDihapusChange,
                    label = "Tampilkan yang dihapus",
                    contentDescription =
                        "Ikut tampilkan nota yang sudah dihapus (baris dicoret + badge DIHAPUS). Default: disembunyikan.",
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Konten (List atau Loading)
        if (state.isLoading) {
            // Loading is checked first, so a spinner replaces the list even when an older page is
            // still in `historyList`.
            Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else if (state.historyList.isEmpty()) {
            // Reached only when not loading. The check runs on the raw page, so an empty page
            // shows this text instead of the grid or the pagination bar.
            Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                Text("Tidak ada data histori", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            // Same condition as `gayaDesktop`, checked again here.
            if (CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid) {
                // The grid gets the unsorted `historyList` and handles paging itself through the
                // same page callbacks as the mobile bar.
                PelunasanHutangDesktopGrid(
                    historyList = state.historyList,
                    historyFaktur = state.historyFaktur,
                    // No detail view exists for a payment; its one edit is delete or restore.
                    onDetail = { },
                    onEdit = { if (it.isDeleted) viewModel.undeleteHistory(it) else viewModel.deleteHistory(it) },
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    totalCount = state.totalCount,
                    onPageChange = viewModel::onPageChange,
                    onPageSizeChange = viewModel::onPageSizeChange,
                    currentPage = state.currentPage,
                    historyPageSize = state.historyPageSize,
                )
            } else {
                // The weight lets the list scroll inside the space left over, which keeps the
                // pagination bar under it on screen.
                LazyColumn(
                    modifier = Modifier.weight(1f), // Memanfaatkan sisa ruang
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(bottom = 16.dp),
                ) {
                    // One card per payment, with its delete or restore button.
                    with(PembayaranHutangHistorySection) { HistoryListItems(listTampil, state, viewModel) }
                }
                // Built from the same `currentPage`, `totalCount` and `historyPageSize` as the
                // grid, so both paths page the same way through the view model.
                RiwayatPaginasiBarPembayaranHutang(
                    halamanParam = state.currentPage,
                    totalBaris = state.totalCount,
                    perHalaman = state.historyPageSize,
                    onPageChange = viewModel::onPageChange,
                    onPageSizeChange = viewModel::onPageSizeChange,
                )
            }
        }

        // Shown only when rows are on screen: the condition is the opposite of the loading and
        // empty branches above.
        if (!state.isLoading && state.historyList.isNotEmpty()) {
            Spacer(Modifier.height(CommonUiDimens.spacingSm))
            // The container colour is the theme's primary container passed through `isianTegas`.
            CommonSurfaceCard(
                modifier = Modifier.fillMaxWidth(),
                containerColor = MaterialTheme.colorScheme.primaryContainer.isianTegas(),
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                    Text(
                        "Ringkasan halaman ini",
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                    )
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(
                            "Pelunasan diterapkan",
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.weight(1f),
                        )
                        // Sums `bayar` over every row of the current page, counting null as 0.0,
                        // for example 50000, null and 25000 give 75000. It does not filter on
                        // `isDeleted`, so any deleted rows in the page are counted here, unlike
                        // the row below.
                        Text(
                            formatCurrency(state.historyList.sumOf { it.bayar ?: 0.0 }),
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    // The payments not deleted, as the view model sums them.
                    HistoryTotalRow(state)
                }
            }
        }
    }
}
