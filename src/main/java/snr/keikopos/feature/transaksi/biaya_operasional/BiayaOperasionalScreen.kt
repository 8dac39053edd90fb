/*
 * Records operating expenses: a form plus an optional history, shown as two cards side by side on
 * wide screens and as one scrolling column on narrow ones. All data lives in the view model's
 * state; the screen draws it and forwards edits and clicks. Effects act on state signals: a focus
 * target it moves focus to and then clears, and a toast it shows and then consumes. The biaya
 * master list is loaded once from the repository into local state for the dropdown.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import org.koin.compose.koinInject
import snr.keikopos.feature.shared.AuthorizationDialog
import snr.keikopos.global.CommonCompactSwitch
import snr.keikopos.global.CommonFilterChip
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.MaskedDateInput
import snr.keikopos.global.desktop.DesktopMetaBar
import snr.keikopos.global.desktop.PILIHAN_PER_HALAMAN
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.isEnterFisik
import snr.keikopos.global.sinkronTeksAngka
import snr.keikopos.global.teksAngkaMasukan
import snr.keikopos.global.unformatAngka
import snr.keikopos.models.BiayaModel
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.theme.successSoft
import snr.keikopos.util.BackHandler

/**
 * Pencatatan biaya operasional: formulir di atas (atau kiri pada layar lebar) dan riwayat yang
 * dibuka dari tombol Riwayat. Layar lebar menampilkan riwayat lewat [BiayaOperasionalDesktopGrid].
 */
@Composable
fun BiayaOperasionalScreen(onBack: () -> Unit) {
    // Both come from Koin. state is read once per composition, so every child below draws from the
    // same snapshot.
    val viewModel: BiayaOperasionalViewModel = koinInject()
    val repositorySwitcher: RepositorySwitcher = koinInject()
    val state = viewModel.state
    // Chooses the layout: two cards in a row when true, one scrolling column otherwise.
    val isDesktop = CommonUiDimens.isDesktopLayoutActive()

    val snackbarHostState = remember { SnackbarHostState() }
    // Attached to the outer Box so the screen holds focus and catches Escape. The other three are
    // bound to form fields and used only by the focus-target effect.
    val mainFocus = remember { FocusRequester() }
    val focusBiaya = remember { FocusRequester() }
    val focusJumlah = remember { FocusRequester() }
    val focusKeterangan = remember { FocusRequester() }
    // The biaya master list the jenis biaya is picked from.
    var daftarBiaya by remember { mutableStateOf<List<BiayaModel>>(emptyList()) }

    // Runs once. Focus is claimed before the master list is fetched, so Escape works while the
    // list loads; until the list arrives, the Jenis Biaya dropdown has no options.
    LaunchedEffect(Unit) {
        // One frame first, so the Box's focusRequester is attached before it is asked for focus.
        withFrameNanos { }
        mainFocus.requestFocus()
        daftarBiaya = repositorySwitcher.biayaOperasionalRepository.getAllBiaya()
    }

    // JUMLAH, TUNAI and NON_TUNAI all land on the one amount field, since the form has no separate
    // cash and card inputs. Clearing the target afterwards means that setting the same target
    // again changes the key from null and runs this effect again.
    LaunchedEffect(state.focusTarget) {
        when (state.focusTarget) {
            BiayaOperasionalState.FocusTarget.KODE_BIAYA -> focusBiaya.requestFocus()
            BiayaOperasionalState.FocusTarget.JUMLAH,
            BiayaOperasionalState.FocusTarget.TUNAI,
            BiayaOperasionalState.FocusTarget.NON_TUNAI -> focusJumlah.requestFocus()
            BiayaOperasionalState.FocusTarget.KETERANGAN -> focusKeterangan.requestFocus()
            null -> {}
        }
        viewModel.updateFocusTarget(null)
    }

    // showSnackbar suspends until the snackbar goes, and only then is the toast consumed. If a new
    // message replaces it meanwhile, this run is cancelled and a new one starts for the new
    // message.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.consumeToast()
        }
    }

    BackHandler { onBack() }

    // Escape closes the screen even while a field inside has focus.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .focusRequester(mainFocus)
            .onPreviewKeyEvent {
                // Only KeyDown acts, so a press closes the screen once and its key-up does
                // nothing. Returning true keeps the focused field from also handling Escape.
                if (it.type == KeyEventType.KeyDown && it.key == Key.Escape) {
                    onBack()
                    true
                } else false
            }
            .focusable()
    ) {
        Column(Modifier.fillMaxSize()) {
            // The history button's tint shows whether the history is open.
            CommonTopAppBar(
                title = "Biaya Operasional",
                subtitle = "Pencatatan biaya operasional",
                onBack = onBack,
                actions = {
                    CustomIconButton(
                        icon = Icons.Default.History,
                        onClick = viewModel::toggleHistory,
                        contentDescription = "Riwayat",
                        tint = if (state.showHistory) MaterialTheme.colorScheme.primary else Color.Unspecified,
                    )
                    BiayaOperasionalScreenSingletons.helpButton(this)
                }
            )

            // One form lambda serves both layouts, so wide and narrow screens show the same
            // FormBiaya with the same focus requesters.
            val form: @Composable () -> Unit = {
                FormBiaya(state, viewModel, daftarBiaya, focusBiaya, focusJumlah, focusKeterangan)
            }
            if (isDesktop) {
                Row(
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(CommonUiDimens.spacingMd),
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
                ) {
                    // With history closed, this card is the Row's only weighted child and takes
                    // the full width. With history open, the width splits 0.4 to 0.6 after the
                    // spacing.
                    CommonSurfaceCard(Modifier.weight(0.4f).fillMaxHeight()) {
                        // The form scrolls inside its card when it is taller than the pane.
                        Column(Modifier.verticalScroll(rememberScrollState())) { form() }
                    }
                    if (state.showHistory) {
                        CommonSurfaceCard(Modifier.weight(0.6f).fillMaxHeight()) {
                            Column {
                                FilterRiwayat(state, viewModel)
                                // Given weight(1f) so the grid fills the card under the filters.
                                // Page, total and size come from the view model, and the grid
                                // reports page changes back to it.
                                BiayaOperasionalDesktopGrid(
                                    daftar = state.historyList,
                                    onDelete = viewModel::deleteHistory,
                                    onUndelete = viewModel::undeleteHistory,
                                    modifier = Modifier.weight(1f),
                                    halamanLuar = state.currentPage,
                                    totalLuar = state.totalCount,
                                    perHalamanLuar = state.historyPageSize,
                                    onHalaman = viewModel::onPageChange,
                                    onPerHalaman = viewModel::onPageSizeChange
                                )
                            }
                        }
                    }
                }
            } else {
                // One scrolling column: the form, then (when opened) the filters, the cards and the pages.
                Column(
                    Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)
                ) {
                    CommonSurfaceCard(Modifier.fillMaxWidth()) { form() }
                    if (state.showHistory) {
                        FilterRiwayat(state, viewModel)
                        // An empty list shows only this text. The filters and the page bar stay,
                        // so the user can still change them.
                        if (state.historyList.isEmpty()) {
                            Text(
                                "Tidak ada data histori",
                                modifier = Modifier.padding(CommonUiDimens.spacingMd),
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        // key(item.id) ties each card's composition to its transaction, so a
                        // card's state follows its item when the list changes order or length.
                        state.historyList.forEach { item ->
                            key(item.id) {
                                KartuRiwayatBiaya(item, viewModel::deleteHistory, viewModel::undeleteHistory)
                            }
                        }
                        // Row range for the page bar. Page 2 at 20 per page with 45 rows gives 21
                        // to 40. Page 3 gives 41 to min(60, 45) = 45. With no rows, both ends are
                        // 0.
                        DesktopMetaBar(
                            barisAwal = if (state.totalCount == 0) 0 else (state.currentPage - 1) * state.historyPageSize + 1,
                            barisAkhir = minOf(state.currentPage * state.historyPageSize, state.totalCount),
                            totalBaris = state.totalCount,
                            halamanEfektif = state.currentPage,
                            perHalaman = state.historyPageSize,
                            pilihanPerHalaman = PILIHAN_PER_HALAMAN,
                            onPageChange = viewModel::onPageChange,
                            onPageSizeChange = viewModel::onPageSizeChange
                        )
                    }
                }
            }
        }

        // Placed inside the Box over the content, at the bottom centre. The current toastLevel
        // picks the snackbar's look.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
            snackbar = { data -> CustomToastSnackbar(data, state.toastLevel) }
        )

        // Composed on every pass, with what it shows left to state.authState. User pick, password,
        // confirm and close all go to the view model.
        AuthorizationDialog(
            authState = state.authState,
            onUserSelected = viewModel::onAuthUserSelected,
            onPasswordChange = viewModel::onAuthPasswordChange,
            onConfirm = viewModel::confirmAuth,
            onClose = viewModel::closeAuth
        )
    }
}

/** Formulir transaksi: jenis biaya, jumlah, tunai atau non-tunai dengan bank, keterangan, Simpan. */
@Composable
private fun FormBiaya(
    state: BiayaOperasionalState,
    viewModel: BiayaOperasionalViewModel,
    daftarBiaya: List<BiayaModel>,
    focusBiaya: FocusRequester,
    focusJumlah: FocusRequester,
    focusKeterangan: FocusRequester,
) {
    // The transaction being edited; the header, amount, bank and note are all read from it.
    val trx = state.biayaTrx
    Column(
        Modifier.padding(CommonUiDimens.spacingMd),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // A missing transaction number shows as empty text.
            Text(trx.noTrx.orEmpty(), fontWeight = FontWeight.Bold)
            Text(formatDateTimeString(trx.tanggal), style = MaterialTheme.typography.bodySmall)
        }
        HorizontalDivider()

        // Options are "kode - nama" strings, and a choice is mapped back by comparing that same
        // string, so the first biaya whose text matches wins. For example, "B01 - Listrik" picks
        // the first entry with kode B01 and nama Listrik. With nothing selected the field is
        // empty.
        CustomExposedDropdown(
            label = "Jenis Biaya",
            value = state.selectedBiaya?.let { "${it.kode} - ${it.nama}" }.orEmpty(),
            options = daftarBiaya.map { "${it.kode} - ${it.nama}" },
            onValueChange = { pilihan ->
                daftarBiaya.firstOrNull { "${it.kode} - ${it.nama}" == pilihan }?.let(viewModel::onBiayaSelected)
            },
            modifier = Modifier.fillMaxWidth().focusRequester(focusBiaya)
        )

        // Flips card mode, which sends the typed amount to onNonTunaiChange and shows the bank
        // picker.
        CommonCompactSwitch(
            checked = state.isCardPayment,
            onCheckedChange = viewModel::toggleCardPayment,
            label = "Non-Tunai (Kartu/Transfer)",
            showLabel = true
        )

        // The field keeps the typed text; the number goes to the view model. In card mode the amount
        // is the non-cash part.
        var teksJumlah by remember { mutableStateOf("") }
        // When the view model's amount changes, sinkronTeksAngka rebuilds the text from the
        // current text and the number. The result is assigned only if it differs, so text that
        // already matches stays as typed. A null amount counts as 0.0.
        LaunchedEffect(trx.jumlah) {
            sinkronTeksAngka(teksJumlah, trx.jumlah ?: 0.0).let { if (it != teksJumlah) teksJumlah = it }
        }
        // Each edit is normalised by teksAngkaMasukan, then unformatted and parsed; text that does
        // not parse gives 0.0. The number goes to the non-cash handler in card mode and to the
        // amount handler otherwise.
        CustomInput(
            value = teksJumlah,
            onValueChange = { teks ->
                teksJumlah = teksAngkaMasukan(teks)
                val jumlah = unformatAngka(teksJumlah)?.toDoubleOrNull() ?: 0.0
                if (state.isCardPayment) viewModel.onNonTunaiChange(jumlah) else viewModel.onJumlahChange(jumlah)
            },
            label = "Jumlah",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth().focusRequester(focusJumlah).onPreviewKeyEvent {
                // Enter does not move focus itself. It asks the view model for KETERANGAN, and the
                // focus-target effect then focuses the note field. The key is consumed.
                if (it.type == KeyEventType.KeyDown && isEnterFisik(it)) {
                    viewModel.updateFocusTarget(BiayaOperasionalState.FocusTarget.KETERANGAN)
                    true
                } else false
            }
        )

        if (state.isCardPayment) {
            // trx.bank holds a code. The field shows the first option starting with "code - ":
            // code "B1" shows an option such as "B1 - Bank Satu". It shows the bare code when no
            // option matches and nothing when bank is null. A choice hands the whole option string
            // to onBankChange.
            CustomExposedDropdown(
                label = "Bank",
                value = trx.bank?.let { kode -> viewModel.availableBanks.firstOrNull { it.startsWith("$kode - ") } ?: kode }.orEmpty(),
                options = viewModel.availableBanks,
                onValueChange = viewModel::onBankChange,
                modifier = Modifier.fillMaxWidth()
            )
        }

        // The note is bound straight to trx.keterangan, with no local text copy like the amount
        // field has.
        CustomInput(
            value = trx.keterangan.orEmpty(),
            onValueChange = viewModel::onKeteranganChange,
            label = "Keterangan",
            modifier = Modifier.fillMaxWidth().focusRequester(focusKeterangan)
        )

        // isSaving puts the button in its loading state while a save runs.
        CustomButton(
            text = "Simpan",
            onClick = viewModel::saveTransaction,
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Default.Save,
            isLoading = state.isSaving
        )
    }
}

/** Saringan riwayat: cari, periode (Custom dengan tanggal dari-sampai), yang dihapus, total. */
@Composable
private fun FilterRiwayat(state: BiayaOperasionalState, viewModel: BiayaOperasionalViewModel) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingXs),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)
    ) {
        // The term is stored before loadHistory runs, so each keystroke reloads the history with
        // the new term.
        CustomInput(
            value = state.searchTerm,
            onValueChange = {
                viewModel.onSearchTermChange(it)
                viewModel.loadHistory()
            },
            label = "Cari",
            leadingIcon = BiayaOperasionalScreenSingletons.searchIcon,
            modifier = Modifier.fillMaxWidth()
        )
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)
        ) {
            // One chip per option; the chip equal to historyDateFilter is selected. The row
            // scrolls sideways when the chips do not fit.
            state.historyDateOptions.forEach { opsi ->
                CommonFilterChip(opsi, opsi == state.historyDateFilter, { viewModel.onDateFilterChange(opsi) })
            }
        }
        // Only the exact "Custom" option shows the from and to dates.
        if (state.historyDateFilter == "Custom") {
            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                MaskedDateInput(state.historyStartDate, viewModel::onStartDateChange, "Dari", Modifier.weight(1f))
                MaskedDateInput(state.historyEndDate, viewModel::onEndDateChange, "Sampai", Modifier.weight(1f))
            }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) {
                CommonCompactSwitch(
                    checked = state.tampilkanYangDihapus,
                    onCheckedChange = viewModel::onTampilkanYangDihapusChange,
                    label = "Tampilkan yang dihapus"
                )
            }
            // Shows state.totalSum as the view model gives it; the screen does not add up the list
            // itself.
            Text("Total: ${formatCurrency(state.totalSum)}", fontWeight = FontWeight.Bold)
        }
    }
}

/** Satu transaksi pada riwayat layar sempit; yang terhapus dicoret dan hanya bisa dipulihkan. */
@Composable
private fun KartuRiwayatBiaya(
    item: BiayaOperasionalModel,
    onDelete: (BiayaOperasionalModel) -> Unit,
    onUndelete: (BiayaOperasionalModel) -> Unit,
) {
    CommonSurfaceCard(Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingXs)) {
        Row(Modifier.padding(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A missing number shows "-". A deleted transaction's number is red and struck
                    // through, with a DELETED tag beside it.
                    Text(
                        item.noTrx ?: "-",
                        color = if (item.isDeleted) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        textDecoration = if (item.isDeleted) TextDecoration.LineThrough else null
                    )
                    if (item.isDeleted) {
                        Text(
                            "DELETED",
                            modifier = Modifier.background(MaterialTheme.colorScheme.error, MaterialTheme.shapes.extraSmall).padding(horizontal = 4.dp),
                            color = Color.White,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
                Text(formatDateTimeString(item.tanggal), style = MaterialTheme.typography.labelSmall)
                Text(item.namaBiaya ?: "-", style = MaterialTheme.typography.bodyMedium)
                // The bank line appears only for a positive non-cash part; a null nonTunai counts
                // as 0.
                if ((item.nonTunai ?: 0.0) > 0.0) {
                    Text("Non-tunai ${item.bank.orEmpty()}", style = MaterialTheme.typography.labelSmall)
                }
                // A null or blank note adds no line.
                if (!item.keterangan.isNullOrBlank()) {
                    Text(item.keterangan, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            Column(horizontalAlignment = Alignment.End) {
                // The amount is always shown in the success colour, whether the transaction is
                // deleted or not.
                Text(formatThousandSeparator(item.jumlah), color = successSoft, fontWeight = FontWeight.ExtraBold)
                // Deleted transactions offer only Pulihkan and live ones only Hapus, each passing
                // the item to its own callback.
                if (item.isDeleted) {
                    CustomIconButton(
                        icon = Icons.Default.Restore,
                        onClick = { onUndelete(item) },
                        contentDescription = "Pulihkan",
                        tint = MaterialTheme.colorScheme.primary,
                        size = 32.dp
                    )
                } else {
                    CustomIconButton(
                        icon = Icons.Default.Delete,
                        onClick = { onDelete(item) },
                        contentDescription = "Hapus",
                        tint = MaterialTheme.colorScheme.error,
                        size = 32.dp
                    )
                }
            }
        }
    }
}
