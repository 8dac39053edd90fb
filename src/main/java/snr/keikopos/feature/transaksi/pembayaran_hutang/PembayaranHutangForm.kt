/*
 * Builds the debt-payment screen for paying a supplier. It holds a form where the user picks a
 * supplier and optionally one unpaid purchase note, enters an amount, a method and a remark, then
 * saves, with a history list beside or behind it. All data lives in PembayaranHutangViewModel,
 * which comes from Koin with the starting transaction number and supplier. The composables only
 * read its state and forward each edit to it. Local MutableState flags open the supplier sheet,
 * the note sheet and, on narrow screens, the history dialog. Key handlers move focus from supplier
 * to note and from amount to remark, where Tab or Enter saves.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.AccessTime
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import snr.keikopos.feature.shared.AuthorizationDialog
import snr.keikopos.feature.shared.tanggalFakturRingkas
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonResponsiveSheet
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
import snr.keikopos.models.BeliHeadModel

@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun PembayaranHutangScreen(
  initialNoTrx: String? = null,
  initialSupplier: String? = null,
  onClose: () -> Unit
) {
  // The two arguments reach the view model through parametersOf, in this order. They only count
  // when Koin first creates the instance, which is then reused across recompositions.
  val viewModel: PembayaranHutangViewModel = koinViewModel { parametersOf(initialNoTrx, initialSupplier) }
  val state = viewModel.state
  val snackbarHostState = remember { SnackbarHostState() }

  // Read on each composition; the value picks between the side-by-side layout and the single
  // column that reaches history through a dialog.
  val wideScreenState = AppState.isWideScreenState()
  val isWideScreen = wideScreenState.value

  // One requester for each field that code moves focus to. They are remembered so each stays bound
  // to the same field across recompositions.
  val focusRequesterSupplier = remember { FocusRequester() }
  val focusRequesterFaktur = remember { FocusRequester() }
  val focusRequesterJumlah = remember { FocusRequester() }
  val focusRequesterKet = remember { FocusRequester() }

  // Runs once after the first composition, when every requester is already attached through its
  // focusRequester modifier, which requestFocus needs. An opened transaction number sends focus to
  // the note field. Any other start, with or without a supplier, lands on the supplier field.
  LaunchedEffect(Unit) {
    if (initialNoTrx != null) {
      focusRequesterFaktur.requestFocus()
    } else if (initialSupplier != null) {
      focusRequesterSupplier.requestFocus()
    } else {
      focusRequesterSupplier.requestFocus()
    }
  }

  HandleEffects(viewModel, snackbarHostState)

  // Each flag is set by the form's keys, taps or buttons and cleared by the sheet's onDismiss. The
  // sheet content receives the same MutableState.
  val showCariSupplier = remember { mutableStateOf(false) }
  val showPilihFaktur = remember { mutableStateOf(false) }

  val pembayaranScreenTabs = remember {
    listOf(ModernTabItem("histori", "Histori", Icons.AutoMirrored.Outlined.ReceiptLong))
  }
  val showHistoryDialog = remember { mutableStateOf(false) }

  // The sheet is composed only while its flag is true, so rememberModalBottomSheetState gives a
  // new state on each opening. skipPartiallyExpanded makes it skip the half-open stop.
  if (showCariSupplier.value) {
    CommonResponsiveSheet(
      show = showCariSupplier.value,
      onDismiss = { showCariSupplier.value = false },
      sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
      isWideScreen = isWideScreen
    ) { CariSupplierSheet(viewModel, showCariSupplier, this) }
  }

  // Same pattern for the purchase-note picker, whose content also receives the current state.
  if (showPilihFaktur.value) {
    CommonResponsiveSheet(
      show = showPilihFaktur.value,
      onDismiss = { showPilihFaktur.value = false },
      sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
      isWideScreen = isWideScreen
    ) { FakturSheetContent(state, viewModel, showPilihFaktur, this) }
  }

  // Dialog opened by the Lihat Histori button on narrow screens. Its width is capped at 1000 dp
  // and its height at 90 % of the available height, and HistorySection takes the leftover space
  // through weight.
  if (showHistoryDialog.value) {
    val pembayaranDialogTabs = remember {
      listOf(ModernTabItem("histori", "Histori Pembayaran", Icons.AutoMirrored.Outlined.ReceiptLong))
    }
    // Only one tab exists, so this key stays histori. It is remembered inside the if, so it starts
    // fresh each time the dialog opens.
    val hTabState = remember { mutableStateOf("histori") }

    AlertDialog(
      onDismissRequest = { showHistoryDialog.value = false },
      modifier = Modifier.widthIn(max = 1000.dp).fillMaxHeight(0.9f),
      title = {
        Column {
          Text(
            "Histori Pembayaran",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
          )
          ModernTab(
            tabs = pembayaranDialogTabs,
            selectedKey = hTabState.value,
            onKeySelected = { hTabState.value = it },
            modifier = Modifier.padding(top = CommonUiDimens.spacingXs)
          )
        }
      },
      text = {
        Column(modifier = Modifier.fillMaxSize()) {
          // Uses the same view model as the wide layout's history panel, so both read the same
          // history state.
          HistorySection(
            viewModel = viewModel,
            modifier = Modifier.weight(1f)
          )
        }
      },
      confirmButton = {
        TextButton(onClick = { showHistoryDialog.value = false }) {
          Text("Tutup")
        }
      }
    )
  }

  // Delete and restore in the history ask a supervisor first.
  AuthorizationDialog(
    authState = state.authState,
    onUserSelected = viewModel::onAuthUserSelected,
    onPasswordChange = viewModel::onAuthPasswordChange,
    onConfirm = viewModel::confirmAuth,
    onClose = viewModel::closeAuth
  )

  // Layout: perbesar container di layar besar
  Box(modifier = Modifier.fillMaxSize().background(StrukTokens.bgOutside)) {
    Box(
      modifier = Modifier
        .fillMaxSize()
    ) {
      // The form is wrapped in a lambda so both layouts below compose the same call with the same
      // arguments.
      val pages: @Composable () -> Unit = {
        PembayaranHutangForm(
          state, viewModel, isWideScreen, focusRequesterSupplier, focusRequesterFaktur, focusRequesterJumlah,
          focusRequesterKet, showCariSupplier, showPilihFaktur, showHistoryDialog
        )
      }

      // Wide: the form takes 35 % of the width and the history 65 %, with a divider between them.
      // Narrow: only the form is shown, and the history opens in the dialog.
      if (isWideScreen) Row(modifier = Modifier.fillMaxSize()) {
        Box(modifier = Modifier.weight(0.35f).fillMaxHeight()) {
          pages()
        }
        VerticalDivider()
        Box(modifier = Modifier.weight(0.65f).fillMaxHeight()) {
          HistorySection(
            viewModel = viewModel, modifier = Modifier.fillMaxSize()
          )
        }
      } else pages()

      // --- SNACKBAR ---
      SnackbarHost(
        hostState = snackbarHostState,
        modifier = Modifier.align(Alignment.BottomCenter)
          .padding(CommonUiDimens.spacingMd)
      )
    }
  }
}

/**
 * The payment form: supplier, optional purchase note, amount, method and remark, then save. Both
 * PembayaranHutangScreen overloads show it; the flags open the supplier, note and history sheets.
 */
@Composable
internal fun PembayaranHutangForm(
  state: PembayaranHutangState,
  viewModel: PembayaranHutangViewModel,
  isWideScreen: Boolean,
  focusRequesterSupplier: FocusRequester,
  focusRequesterFaktur: FocusRequester,
  focusRequesterJumlah: FocusRequester,
  focusRequesterKet: FocusRequester,
  showCariSupplier: MutableState<Boolean>,
  showPilihFaktur: MutableState<Boolean>,
  showHistoryDialog: MutableState<Boolean>,
) {
  // Main Payment Form Page
  Column(
    modifier = Modifier.padding(
      horizontal = if (isWideScreen) CommonUiDimens.spacingMd else StrukTokens.gutter
    ).verticalScroll(rememberScrollState()),
    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
  ) {
    Text(
      "Input Transaksi",
      style = MaterialTheme.typography.titleMedium,
      fontWeight = FontWeight.Bold,
      color = MaterialTheme.colorScheme.primary
    )

    Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
      ) {
        Text("No. Trx:", style = MaterialTheme.typography.bodyMedium)
        // Number and date come from the transaction object the view model holds and are
        // display-only.
        Text(state.hutangTrx.noTrx, fontWeight = FontWeight.Bold)
      }
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
      ) {
        Text("Tanggal:", style = MaterialTheme.typography.bodyMedium)
        Text(formatDateTimeString(state.hutangTrx.tanggal))
      }
    }

    HorizontalDivider()

    // ============================================================
    // 4. SUPPLIER INPUT (Clickable for Popup)
    // ============================================================
    CustomInput(
      value = state.hutangTrx.namaSupplier ?: "",
      onValueChange = { },
      label = "Supplier (F5)",
      readOnly = true,
      modifier = Modifier.fillMaxWidth()
        .focusRequester(focusRequesterSupplier)
        .onPreviewKeyEvent { event ->
          if (event.key == Key.F5 && event.type == KeyEventType.KeyDown) {
            // F5 opens the supplier search, and Tab or Enter moves to the note field. This lambda
            // sits earlier in the chain than SupplierFieldKeyHandler, so it sees preview events
            // first. A key it returns true for never reaches that handler.
            showCariSupplier.value = true
            true
          } else if ((event.key == Key.Tab || event.key == Key.Enter) && event.type == KeyEventType.KeyDown) {
            focusRequesterFaktur.requestFocus()
            true
          } else false
        }
        .onPreviewKeyEvent(SupplierFieldKeyHandler(focusRequesterFaktur, showCariSupplier))
        .ketukField { showCariSupplier.value = true },
      trailingIcon = {
        IconButton(onClick = { showCariSupplier.value = true }) {
          // The search icon is a third way in, besides F5 and the tap caught by ketukField, and
          // all three set the same flag.
          Icon(
            Icons.Default.Search, "Cari", tint = MaterialTheme.colorScheme.primary
          )
        }
      },
      tooltip = "Pilih supplier dengan F5",
    )

    // ============================================================
    // 5. FAKTUR INPUT (Clickable for Popup)
    // ============================================================
    CustomInput(
      value = state.selectedFaktur?.noTrx ?: "",
      onValueChange = { },
      label = "Faktur Pembelian (Opsional)",
      placeholder = when {
        // The checks run in order. With no supplier the hint asks for one even if loading were
        // flagged; otherwise a loading hint comes before the normal one.
        state.selectedSupplier == null -> "Pilih supplier dulu"
        state.isMemuatFaktur -> "Memuat faktur…"
        else -> "Ketuk untuk mencari faktur belum lunas"
      },
      readOnly = true,
      modifier = Modifier.fillMaxWidth()
        .focusRequester(focusRequesterFaktur)
        .onPreviewKeyEvent { event ->
          if ((event.key == Key.Spacebar || event.key == Key.F7) && event.type == KeyEventType.KeyDown &&
            state.selectedSupplier != null && !state.isMemuatFaktur) {
            // Space or F7 opens the picker only once a supplier is chosen and loading has
            // finished. Otherwise the lambda returns false and the event goes on to
            // FakturFieldKeyHandler.
            showPilihFaktur.value = true
            true
          } else false
        }
        .onPreviewKeyEvent(FakturFieldKeyHandler(state, showPilihFaktur))
        .ketukField(enabled = state.selectedSupplier != null) { showPilihFaktur.value = true },
      tooltip = "Pilih faktur pembelian terkait — daftar faktur yang belum lunas",
      trailingIcon = {
        IconButton(onClick = { viewModel.onFakturSelected(null) }) {
          // The clear icon sends null to onFakturSelected, whether or not a note is selected.
          Icon(
            Icons.Default.Close, "Clear", tint = MaterialTheme.colorScheme.error
          )
        }
      },
    )

    // These details appear only while a note is selected.
    state.selectedFaktur?.let { faktur ->
      Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
        // Row 1: Tanggal & Jatuh Tempo
        Row(
          modifier = Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.SpaceBetween,
          verticalAlignment = Alignment.Top
        ) {
          // Both dates go through tanggalFakturRingkas for the short form.
          Text(
            "Tanggal: ${tanggalFakturRingkas(faktur.tanggal)}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
          )
          Text(
            "Jatuh Tempo: ${tanggalFakturRingkas(faktur.jTempo)}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
          )
        }
        // Row 2: Total & Sisa
        Row(
          modifier = Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.SpaceBetween,
          verticalAlignment = Alignment.Top
        ) {
          // A missing total prints as 0. Sisa Faktur beside it comes from state.sisaFakturAwal,
          // not from the note object.
          Text(
            "Total: ${formatThousandSeparator(faktur.total ?: 0.0)}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
          )
          Text(
            "Sisa Faktur: ${formatThousandSeparator(state.sisaFakturAwal)}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold
          )
        }
      }
    }

    // TAMPILKAN SISA SETELAH BAYAR (Realtime Preview)
    if (state.sisaFakturAwal > 0.0) {
      // Shown only when the note's starting balance is above zero. With no note, or a balance of
      // 0.0, the row is hidden. sisaFakturAkhir is read from state; this file does not compute it.
      Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
      ) {
        Text(
          "Sisa Setelah Bayar:", style = MaterialTheme.typography.labelSmall
        )
        Text(
          formatThousandSeparator(state.sisaFakturAkhir),
          style = MaterialTheme.typography.labelSmall,
          fontWeight = FontWeight.Bold,
          color = MaterialTheme.colorScheme.primary
        )
      }
    }

    // Both balances are read-only views of the supplier's debt before and after this payment. The
    // form never writes them.
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.Top
    ) {
      CustomInput(
        value = formatThousandSeparator(state.saldoAwal),
        onValueChange = { },
        label = "Saldo Awal",
        readOnly = true,
        modifier = Modifier.weight(1f),
        tooltip = "Saldo awal hutang supplier"
      )

      CustomInput(
        value = formatThousandSeparator(state.saldoAkhir),
        onValueChange = { },
        label = "Saldo Akhir",
        readOnly = true,
        modifier = Modifier.weight(1f),
        fontWeight = FontWeight.Bold,
        tooltip = "Saldo akhir hutang setelah pembayaran"
      )
    }

    // ============================================================
    // 7. JUMLAH BAYAR
    // ============================================================
    val teksBayar = remember {
      // Holds the field's text apart from the numeric bayar. It is remembered without a key, so
      // only the first composition seeds it, from an empty string and bayar, or 0.0 when bayar is
      // null.
      mutableStateOf(sinkronTeksAngka("", state.hutangTrx.bayar ?: 0.0))
    }

    // When bayar changes, the text is rebuilt from the current text and the new number. It is
    // written only if the result differs, so a value that matches what is already shown leaves the
    // field alone.
    LaunchedEffect(state.hutangTrx.bayar) {
      sinkronTeksAngka(teksBayar.value, state.hutangTrx.bayar ?: 0.0).let {
        if (it != teksBayar.value) teksBayar.value = it
      }
    }

    CustomInput(
      value = teksBayar.value,
      onValueChange = {
        // The text is reformatted before the amount reaches the view model, so typing "1500000"
        // shows "1.500.000" while bayar holds 1500000.0.
        onJumlahTextChange(viewModel, teksBayar, it)
      },
      label = "Nominal Bayar",
      modifier = Modifier.fillMaxWidth()
        .focusRequester(focusRequesterJumlah)
        .onPreviewKeyEvent { event ->
          if ((event.key == Key.Tab || event.key == Key.Enter) && event.type == KeyEventType.KeyDown) {
            // Tab or Enter jumps to the remark field. JumlahFieldKeyHandler after it sees only the
            // keys this lambda leaves.
            focusRequesterKet.requestFocus()
            true
          } else false
        }
        .onPreviewKeyEvent(JumlahFieldKeyHandler(focusRequesterKet)),
      tooltip = "Nominal pembayaran hutang",
      keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
      visualTransformation = ThousandSeparatorTransformation(),
    )

    // Tunai/Non-Tunai Toggle
    val paymentTabs = listOf(
      ModernTabItem("tunai", "Tunai", Icons.Default.Payments),
      ModernTabItem("non_tunai", "Non-Tunai", Icons.Default.CreditCard),
      ModernTabItem("bg", "BG", Icons.Default.Receipt),
    )
    // A null method shows as tunai. A selection goes first to onMetodeBayarChange, then to
    // onPaymentKeyChange with the same key. Only tunai and non_tunai get fixed column weights, 1
    // and 1.5.
    ModernTab(
      tabs = paymentTabs, selectedKey = state.metodeBayar ?: "tunai", onKeySelected = {
        viewModel.onMetodeBayarChange(it)
        onPaymentKeyChange(viewModel, it)

      }, modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), false, false, fixedColWeights = mapOf("tunai" to 1f, "non_tunai" to 1.5f)
    )

    // ---- BILYET GIRO SECTION (tampil hanya saat metode = bg) ----
    if (state.metodeBayar == "bg") {
      // The four giro fields show only when the method key is exactly bg. Each edit goes, with the
      // view model, to its own helper.
      Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top
      ) {
        CustomInput(
          value = state.noBG.orEmpty(), onValueChange = { onNoBgChanged(viewModel, it) }, label = "No. BG", tooltip = "Nomor Bilyet Giro", modifier = Modifier.weight(1f)
        )
        CustomInput(
          value = state.bankBG.orEmpty(), onValueChange = { onBankBgChanged(viewModel, it) }, label = "Bank BG", tooltip = "Nama bank penerbit BG", modifier = Modifier.weight(1f)
        )
      }
      Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top
      ) {
        CustomInput(
          value = state.tglBG.orEmpty(), onValueChange = { onTglBgChanged(viewModel, it) }, label = "Tanggal BG", tooltip = "Tanggal BG (yyyy-MM-dd)", modifier = Modifier.weight(1f)
        )
        CustomInput(
          value = state.jatuhTempoBG.orEmpty(), onValueChange = { onJatuhTempoBgChanged(viewModel, it) }, label = "Jatuh Tempo BG", tooltip = "Jatuh tempo BG (yyyy-MM-dd)", modifier = Modifier.weight(1f)
        )
      }
    }

    // The bank picker follows isCardPayment from state rather than testing metodeBayar here. Its
    // options come from viewModel.availableBanks.
    if (state.isCardPayment) {
      CustomExposedDropdown(
        value = state.hutangTrx.bank ?: "",
        label = "Bank (EDC)",
        options = viewModel.availableBanks,
        onValueChange = { onBankChanged(viewModel, it) },
        modifier = Modifier.fillMaxWidth(),
        contentDescription = "Pilih bank untuk pembayaran non-tunai",
      )
      Spacer(modifier = Modifier.height(8.dp))
    }

    // ============================================================
    // 10. KETERANGAN
    // ============================================================
    CustomInput(
      value = state.hutangTrx.keterangan ?: "",
      onValueChange = { newValue -> onKeteranganChanged(viewModel, newValue) },
      label = "Keterangan",
      modifier = Modifier.fillMaxWidth()
        .focusRequester(focusRequesterKet)
        .onPreviewKeyEvent { event ->
          if ((event.key == Key.Tab || event.key == Key.Enter) && event.type == KeyEventType.KeyDown) {
            // Tab or Enter in the remark saves from the keyboard, the same call as the Simpan
            // button. The event is consumed, so focus does not move on.
            viewModel.saveTransaction()
            true
          } else false
        }
        .onPreviewKeyEvent(KeteranganFieldKeyHandler(viewModel)),
      tooltip = "Keterangan pembayaran hutang",
    )

    Spacer(Modifier.weight(1f))

    // ============================================================
    // 11. ACTION BUTTON
    // ============================================================
    CustomButton(
      text = "Simpan Transaksi",
      onClick = { viewModel.saveTransaction() },
      modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
      icon = Icons.Outlined.CheckCircle,
      containerColor = StrukPalette.primaryAction,
      contentColor = StrukPalette.onPrimaryAction,
      tooltip = "Simpan transaksi pembayaran hutang",
      isLoading = state.isSaving,
      enabled = !state.isSaving
    )

    // Tombol "Lihat Histori" — hanya tampil di HP
    if (!isWideScreen) {
      // Only narrow screens get this button, since the wide layout already shows history beside
      // the form. It sets the dialog flag that the screen reads.
      CustomOutlinedButton(
        text = "Lihat Histori", onClick = { showHistoryDialog.value = true }, modifier = Modifier.fillMaxWidth(), leadingIcon = Icons.Outlined.AccessTime,
        contentDescription = "Lihat histori pembayaran hutang"
      )
    }
  }
}

/** The screen's effects: the history loads once, and each toast is shown, then consumed. */
@Composable
private fun HandleEffects(viewModel: PembayaranHutangViewModel, snackbarHostState: SnackbarHostState) {
  // Keyed on Unit, so history is requested once when the screen enters composition, not on each
  // recomposition.
  LaunchedEffect(Unit) { viewModel.loadHistory() }
  // Keyed on the message. showSnackbar suspends until the bar is dismissed, and only then is the
  // toast consumed. If a new message arrives meanwhile, this effect is cancelled and restarted for
  // it, and the earlier consume call is skipped.
  LaunchedEffect(viewModel.state.toastMessage) {
    viewModel.state.toastMessage?.let {
      snackbarHostState.showSnackbar(it)
      viewModel.consumeToast()
    }
  }
}

/**
 * A tap on a read-only field. Modifier.clickable never fires there, because the text field takes
 * the tap for itself; this one sees it first (the Initial pass).
 */
private fun Modifier.ketukField(enabled: Boolean = true, onTap: () -> Unit): Modifier =
  if (!enabled) this else pointerInput(Unit) {
    // With enabled false the modifier is returned unchanged, so no input handler is attached. Unit
    // as the key keeps one gesture loop running across recompositions.
    awaitEachGesture {
      // The Initial pass reaches this node before the text field inside it. Nothing here consumes
      // the change, so the field still gets the same down and up.
      awaitFirstDown(pass = PointerEventPass.Initial)
      // A null result means the gesture was cancelled, for example by the pointer leaving the
      // bounds. So only a press followed by a release calls onTap.
      if (waitForUpOrCancellation(pass = PointerEventPass.Initial) != null) onTap()
    }
  }
