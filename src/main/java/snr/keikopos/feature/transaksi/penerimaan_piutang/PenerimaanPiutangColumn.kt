/*
 * Renders the input form for recording a customer's receivable payment as one scrolling column. It
 * reads every displayed value from a PenerimaanPiutangState snapshot and sends every edit,
 * selection and save request to PenerimaanPiutangViewModel, so the only state owned here is the
 * text of the payment amount. Dialogs for customer search, barcode scanning, faktur selection and
 * history are never opened directly: the caller's MutableState flags are set to true and the
 * caller reacts to them. Keyboard use follows a fixed chain of FocusRequesters. Tab goes from
 * customer to faktur, Enter in the amount goes to keterangan, and Enter in keterangan saves the
 * transaction.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.AccessTime
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.shared.tanggalFakturRingkas
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.ModernTab
import snr.keikopos.global.ModernTabItem
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.portrait.StrukPalette
import snr.keikopos.global.portrait.StrukTokens
import snr.keikopos.global.sinkronTeksAngka
import snr.keikopos.models.JualHeadModel

// This part of the screen's column lays out the transaction header, the customer and faktur fields,
// the amount and payment-method inputs, and the save and history actions.
@Composable
internal fun PenerimaanPiutangColumn(
    isWideScreen: State<Boolean>,
    state: PenerimaanPiutangState,
    focusRequesterCustomer: FocusRequester,
    focusRequesterFaktur: FocusRequester,
    focusRequesterJumlah: FocusRequester,
    viewModel: PenerimaanPiutangViewModel,
    focusRequesterKet: FocusRequester,
    showCariCustomer: MutableState<Boolean>,
    showScanner: MutableState<Boolean>,
    showPilihFaktur: MutableState<Boolean>,
    showHistoryDialog: MutableState<Boolean>
) {
    // Horizontal padding depends on isWideScreen: wide layouts use CommonUiDimens.spacingMd and
    // narrow ones use StrukTokens.gutter. Reading isWideScreen.value here means a change in width
    // class recomposes the column with the new padding. The whole form scrolls vertically, so the
    // BG and bank fields that appear conditionally can push the save button below the fold without
    // clipping it.
    Column(
        modifier = Modifier
            .padding(
                horizontal = if (isWideScreen.value) CommonUiDimens.spacingMd else StrukTokens.gutter,
                vertical = 0.dp
            )
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
    ) {
        Text(
            "Input Transaksi",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary
        )
        // Read-only header showing the number and date of the transaction being entered. Both
        // values come from state.piutangTrx and cannot be edited on this form.
        Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text("No. Trx:", style = MaterialTheme.typography.bodyMedium)
                Text(
                    state.piutangTrx.noTrx,
                    fontWeight = FontWeight.Bold
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text("Tanggal:", style = MaterialTheme.typography.bodyMedium)
                // The raw tanggal of the transaction is passed to formatDateTimeString for
                // display. The value stored in state is left unchanged.
                Text(formatDateTimeString(state.piutangTrx.tanggal),)
            }
        }
        HorizontalDivider()

        // The customer field is read-only and its onValueChange ignores input. A customer can only
        // be chosen through the search dialog or the scanner, both opened by flipping the caller's
        // flags. A null namaCustomer shows as an empty field with the placeholder.
        CustomInput(
            value = state.piutangTrx.namaCustomer ?: "",
            onValueChange = {},
            label = "Customer (F5)",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequesterCustomer)
                .onPreviewKeyEvent { event ->
                    when {
                        // F5 opens the customer search. Returning true consumes the key so the
                        // text field never receives it.
                        event.type == KeyEventType.KeyDown && event.key == Key.F5 -> {
                            showCariCustomer.value = true
                            true
                        }
                        // Tab is consumed and focus is sent explicitly to the faktur field, so the
                        // next stop does not depend on the default focus traversal order. The
                        // trailing icon buttons are not part of this path.
                        event.type == KeyEventType.KeyDown && event.key == Key.Tab -> {
                            focusRequesterFaktur.requestFocus()
                            true
                        }
                        else -> false
                    }
                }
                .clickable { showCariCustomer.value = true },
            readOnly = true,
            placeholder = "Pilih atau cari customer",
            trailingIcon = {
                Row(
                    modifier = Modifier.padding(end = CommonUiDimens.spacingXXxs),
                    verticalAlignment = Alignment.Top
                ) {
                    // The camera button only sets showScanner. Nothing in this composable reads a
                    // scan result, so whatever observes that flag must set the customer.
                    IconButton(
                        onClick = { showScanner.value = true },
                        modifier = Modifier.size(CommonUiDimens.spacingLg)
                    ) {
                        Icon(Icons.Default.CameraAlt, contentDescription = "Scan Barcode",)
                    }
                    // A second way to open the same customer search dialog as F5 and clicking the
                    // field.
                    IconButton(
                        onClick = { showCariCustomer.value = true },
                        modifier = Modifier.size(CommonUiDimens.spacingLg)
                    ) {
                        Icon(Icons.Default.Search, contentDescription = "Cari Customer",)
                    }
                }
            }
        )

        // The selected faktur is copied into a local val so that a single null check below lets
        // the detail rows read its fields directly. The same snapshot also drives the field's
        // displayed number.
        val selectedFaktur: JualHeadModel? = state.selectedFaktur
        CustomInput(
            value = selectedFaktur?.noTrx ?: "",
            onValueChange = {},
            label = "Faktur Penjualan (Opsional)",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequesterFaktur)
                .onPreviewKeyEvent { event ->
                    val key = event.key
                    when {
                        // F6 and Tab both try to open the faktur picker, but only when a customer
                        // is already selected. The key is consumed in every case. With no customer
                        // chosen, Tab therefore does nothing and focus stays on this field instead
                        // of moving on.
                        event.type == KeyEventType.KeyDown && (key == Key.F6 || key == Key.Tab) -> {
                            if (state.selectedCustomer != null) {
                                showPilihFaktur.value = true
                            }
                            true
                        }

                        else -> false
                    }
                }
                .clickable(enabled = state.selectedCustomer != null) {
                    // The click handler is disabled by clickable(enabled = ...) when no customer
                    // is selected, so the picker is only reachable once a customer exists.
                    showPilihFaktur.value = true
                },
            supportingText = when {
                state.selectedCustomer == null -> "Pilih customer dulu"
                state.isMemuatFaktur -> "Memuat faktur…"
                else -> "Ketuk untuk mencari faktur belum lunas"
            },
            readOnly = true,
            placeholder = "Pilih faktur penjualan terkait — daftar faktur yang belum lunas",
            trailingIcon = {
                if (state.selectedFaktur != null) {
                    // With a faktur selected, the trailing area shows only a clear button. It
                    // passes null to onFakturSelected to unlink the faktur.
                    IconButton(
                        onClick = { viewModel.onFakturSelected(null) },
                        modifier = Modifier.padding(end = CommonUiDimens.spacingXXxs)
                    ) {
                        Icon(
                            Icons.Default.Close,
                            contentDescription = "Hapus faktur terpilih",
                        )
                    }
                } else {
                    Row(
                        modifier = Modifier.padding(end = CommonUiDimens.spacingXXxs),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Without a faktur, two buttons are shown. Both open the same picker, are
                        // disabled without a customer, and repeat the customer check inside
                        // onClick.
                        IconButton(
                            onClick = {
                                if (state.selectedCustomer != null) {
                                    showPilihFaktur.value = true
                                }
                            },
                            modifier = Modifier.size(CommonUiDimens.spacingLg),
                            enabled = state.selectedCustomer != null
                        ) {
                            Icon(
                                Icons.Default.Search,
                                contentDescription = "Cari faktur",
                            )
                        }
                        // Uses the same logic as the search button next to it: it opens
                        // showPilihFaktur only when a customer is selected.
                        IconButton(
                            onClick = {
                                if (state.selectedCustomer != null) {
                                    showPilihFaktur.value = true
                                }
                            },
                            modifier = Modifier.size(CommonUiDimens.spacingLg),
                            enabled = state.selectedCustomer != null
                        ) {
                            Icon(
                                Icons.AutoMirrored.Filled.List,
                                contentDescription = "Pilih faktur",
                            )
                        }
                    }
                }
            }
        )

        // Detail rows for the chosen faktur. They appear only when a faktur is selected and
        // disappear again after the clear button passes null to onFakturSelected.
        if (selectedFaktur != null) {
            Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        "Tanggal: ${tanggalFakturRingkas(selectedFaktur.tanggal)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                    Text(
                        "Jatuh Tempo: ${tanggalFakturRingkas(selectedFaktur.jTempo)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // A null total is displayed as 0 rather than hiding the row.
                    Text(
                        "Total: ${formatThousandSeparator(selectedFaktur.total ?: 0.0)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                    // The remaining amount shown comes from state.sisaFakturAwal rather than from
                    // the faktur model. It is highlighted with the primary colour and bold weight
                    // as the figure the payment is measured against.
                    Text(
                        "Sisa Faktur: ${formatThousandSeparator(state.sisaFakturAwal)}",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // The after-payment row depends on sisaFakturAwal being greater than zero, not on a faktur
        // being selected. A zero or negative value hides it. sisaFakturAkhir is read from state as
        // given; no subtraction happens here.
        if (state.sisaFakturAwal > 0.0) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    "Sisa Setelah Bayar:",
                    style = MaterialTheme.typography.labelSmall
                )
                Text(
                    formatThousandSeparator(state.sisaFakturAkhir),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // The opening and closing balances sit side by side, each taking an equal share through
        // weight(1f). Both are read-only and formatted with thousand separators. Saldo Akhir is
        // bold to set it apart.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            CustomInput(
                value = formatThousandSeparator(state.saldoAwal),
                onValueChange = {},
                label = "Saldo Awal",
                modifier = Modifier.weight(1f),
                readOnly = true,
                placeholder = "Saldo awal piutang customer"
            )
            CustomInput(
                value = formatThousandSeparator(state.saldoAkhir),
                onValueChange = {},
                label = "Saldo Akhir",
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
                readOnly = true,
                placeholder = "Saldo akhir piutang customer"
            )
        }

        // Local text of the payment field. It is remembered without keys, so it survives
        // recomposition but is initialised only once, from the current bayar with an empty
        // previous text. A null bayar counts as 0.0.
        var teksBayar by remember {
            mutableStateOf(
                sinkronTeksAngka(
                    teks = "",
                    nilai = state.piutangTrx.bayar ?: 0.0
                )
            )
        }

        // Keyed on bayar, this effect re-runs whenever the view model's amount changes, whether
        // from typing or from outside the field. It passes the current text to sinkronTeksAngka so
        // the displayed text follows the stored amount. Each keystroke that changes the amount
        // restarts this effect once after onJumlahChange updates the state.
        LaunchedEffect(state.piutangTrx.bayar) {
            teksBayar = sinkronTeksAngka(
                teks = teksBayar,
                nilai = state.piutangTrx.bayar ?: 0.0
            )
        }

        // Only digits are kept, so separators typed or pasted are dropped before parsing. For
        // example, "1.250.000" becomes the digits 1250000, which are then reformatted with
        // thousand separators. A digit string too long for a Long parses to null and falls back to
        // 0, which clears the field. Parsed values are capped at Long.MAX_VALUE / 10. Zero is
        // shown as an empty field rather than "0", and the view model receives the parsed amount.
        CustomInput(
            value = teksBayar,
            onValueChange = { newValue: String ->
                val digits = newValue.filter { it.isDigit() }
                val clampedInput =
                    digits.
                        toLongOrNull()?.
                        coerceAtMost(Long.MAX_VALUE / 10)?.
                        coerceAtLeast(0L) ?: 0L

                // 1. Update our local visual text cleanly
                teksBayar = if (clampedInput == 0L) "" else formatThousandSeparator(clampedInput.toDouble())
                
                // 2. Pass the amount up to the ViewModel
                viewModel.onJumlahChange(clampedInput.toDouble())
            },
            label = "Nominal Bayar",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequesterJumlah)
                .onPreviewKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
                        // Enter or NumPadEnter in the amount field moves focus to keterangan.
                        // Consuming the key stops it from reaching the numeric input.
                        focusRequesterKet.requestFocus()
                        true
                    } else {
                        false
                    }
                },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            visualTransformation = ThousandSeparatorTransformation(),
            placeholder = "Nominal pembayaran piutang"
        )

        // The keys "tunai", "non_tunai" and "bg" are the exact strings sent to
        // onMetodeBayarChange. The BG block below compares against them, and fixedColWeights must
        // use the same keys.
        val tabs = listOf(
            ModernTabItem("tunai", "Tunai", Icons.Default.Payments),
            ModernTabItem("non_tunai", "Non-Tunai", Icons.Default.CreditCard),
            ModernTabItem("bg", "BG", Icons.Default.Receipt)
        )

        // A null metodeBayar is shown as "tunai" selected, but the state itself keeps null until a
        // tab is tapped. The two bare false arguments fill ModernTab's next two parameters by
        // position after the named modifier. The fixed weights give the Non-Tunai tab the widest
        // column, 1.5 against 0.9 and 0.8.
        ModernTab(
            tabs = tabs,
            selectedKey = state.metodeBayar ?: "tunai",
            onKeySelected = { newMetode ->
                viewModel.onMetodeBayarChange(newMetode)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            false,
            false,
            fixedColWeights = mapOf("tunai" to 0.9f, "non_tunai" to 1.5f, "bg" to 0.8f)
        )

        // BG details appear only when the method is exactly "bg". Each edit is forwarded unchanged
        // to the view model, and both date fields are free text. The yyyy-MM-dd format is only
        // suggested by the placeholder and is not checked here.
        if (state.metodeBayar == "bg") {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                CustomInput(
                    value = state.noBG ?: "",
                    onValueChange = { newValue: String ->
                        viewModel.onNoBGChange(newValue)
                    },
                    label = "No. BG",
                    modifier = Modifier.weight(1f),
                    placeholder = "Nomor Bilyet Giro"
                )
                CustomInput(
                    value = state.bankBG ?: "",
                    onValueChange = { newValue: String ->
                        viewModel.onBankBGChange(newValue)
                    },
                    label = "Bank BG",
                    modifier = Modifier.weight(1f),
                    placeholder = "Nama bank penerbit BG"
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                CustomInput(
                    value = state.tglBG ?: "",
                    onValueChange = { newValue: String ->
                        viewModel.onTglBGChange(newValue)
                    },
                    label = "Tanggal BG",
                    modifier = Modifier.weight(1f),
                    placeholder = "Tanggal BG (yyyy-MM-dd)"
                )
                CustomInput(
                    value = state.jatuhTempoBG ?: "",
                    onValueChange = { newValue: String ->
                        viewModel.onJatuhTempoBGChange(newValue)
                    },
                    label = "Jatuh Tempo BG",
                    modifier = Modifier.weight(1f),
                    placeholder = "Jatuh tempo BG (yyyy-MM-dd)"
                )
            }
        }

        // The bank picker depends on state.isCardPayment, a flag computed in the state, rather
        // than on comparing metodeBayar here. Its options come from viewModel.availableBanks, and
        // the chosen name is sent to onBankChange.
        if (state.isCardPayment) {
            CustomExposedDropdown(
                value = state.piutangTrx.bank ?: "",
                label = "Bank (EDC)",
                options = viewModel.availableBanks,
                onValueChange = { newBank: String ->
                    viewModel.onBankChange(newBank)
                },
                modifier = Modifier.fillMaxWidth(),
                contentDescription = "Pilih bank untuk pembayaran non-tunai"
            )
            // Adds 8dp on top of the column's own spacedBy gap after the bank picker.
            Spacer(modifier = Modifier.height(8.dp))
        }

        // The keterangan text is stored in state.piutangTrx and shown empty when null. Every edit
        // goes straight to onKeteranganChange.
        CustomInput(
            value = state.piutangTrx.keterangan ?: "",
            onValueChange = { newValue: String ->
                viewModel.onKeteranganChange(newValue)
            },
            label = "Keterangan",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequesterKet)
                .onPreviewKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
                        // Enter here calls the same saveTransaction as the Simpan button, so
                        // keyboard users can finish the form without leaving the field.
                        viewModel.saveTransaction()
                        true
                    } else {
                        false
                    }
                },
            placeholder = "Keterangan pembayaran"
        )

        Spacer(Modifier.weight(1f))

        // While state.isSaving is true, the button shows its loading indicator and is disabled, so
        // further taps are ignored until the state clears the flag.
        CustomButton(
            text = "Simpan Transaksi",
            onClick = { viewModel.saveTransaction() },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp),
            icon = Icons.Outlined.CheckCircle,
            isLoading = state.isSaving,
            enabled = !state.isSaving,
            containerColor = StrukPalette.primaryAction,
            contentColor = StrukPalette.onPrimaryAction,
            tooltip = "Simpan transaksi penerimaan piutang"
        )
        // The history button exists only on narrow screens, where it opens the history through the
        // caller's showHistoryDialog flag. On wide screens this column shows no history action.
        if (!isWideScreen.value) {
            CustomOutlinedButton(
                text = "Lihat Histori",
                onClick = { showHistoryDialog.value = true },
                modifier = Modifier.fillMaxWidth(),
                leadingIcon = Icons.Outlined.AccessTime,
                contentDescription = "Lihat histori penerimaan piutang"
            )
        }
    }
}
