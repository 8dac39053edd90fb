package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.AccessTime
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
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
import snr.keikopos.models.BeliHeadModel

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PembayaranHutangScreen(
  initialNoTrx: String? = null,
  initialSupplier: String? = null,
  onClose: () -> Unit
) {
  // Both initial values go to the view model through Koin parameters, in this order.
  val viewModel: PembayaranHutangViewModel = koinViewModel { parametersOf(initialNoTrx, initialSupplier) }
  val state by viewModel.state.collectAsState()
  val snackbarHostState = remember { SnackbarHostState() }

  val windowSize = rememberWindowSizeClass()
  val isWideScreen = windowSize.isExpandedOrLarger

  val focusRequesterSupplier = remember { FocusRequester() }
  val focusRequesterFaktur = remember { FocusRequester() }
  val focusRequesterJumlah = remember { FocusRequester() }
  val focusRequesterKet = remember { FocusRequester() }

  LaunchedEffect(Unit) {
    // Only a given initialNoTrx starts focus on the faktur field. Every other case, with or
    // without an initial supplier, starts on the supplier field. LaunchedEffect(Unit) runs once
    // each time this screen enters composition.
    if (initialNoTrx != null) {
      focusRequesterFaktur.requestFocus()
    } else if (initialSupplier != null) {
      focusRequesterSupplier.requestFocus()
    } else {
      focusRequesterSupplier.requestFocus()
    }
  }

  // HandleEffects gets the same snackbar host that is placed at the bottom of the screen.
  HandleEffects(viewModel, snackbarHostState)

  // These flags are passed into the dialogs so they can close themselves.
  val showCariSupplier = remember { mutableStateOf(false) }
  val showPilihFaktur = remember { mutableStateOf(false) }

  val pembayaranScreenTabs = remember {
    listOf(ModernTabItem("histori", "Histori", Icons.AutoMirrored.Outlined.ReceiptLong))
  }
  val showHistoryDialog = remember { mutableStateOf(false) }

  if (showCariSupplier.value) {
    CariSupplierDialog(
      viewModel = viewModel,
      focusRequesterSupplier = focusRequesterSupplier,
      focusRequesterFaktur = focusRequesterFaktur,
      showCariSupplier = showCariSupplier
    )
  }

  if (showPilihFaktur.value) {
    PilihFakturDialog(
      state = state,
      viewModel = viewModel,
      focusRequesterJumlah = focusRequesterJumlah,
      showPilihFaktur = showPilihFaktur
    )
  }

  // The tab state is remembered inside this branch, so it resets each time the dialog is closed
  // and reopened.
  if (showHistoryDialog.value) {
    val pembayaranDialogTabs = remember {
      listOf(ModernTabItem("histori", "Histori Pembayaran", Icons.AutoMirrored.Outlined.ReceiptLong))
    }
    val hTabState = rememberTabState("histori")

    // The width is capped at 1000dp and the height at 90% of the window, so the history list
    // scrolls inside the dialog.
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
            selectedKey = hTabState.selectedKey,
            onKeySelected = { hTabState.selectedKey = it },
            modifier = Modifier.padding(top = CommonUiDimens.spacingXs)
          )
        }
      },
      text = {
        Column(modifier = Modifier.fillMaxSize()) {
          // weight(1f) lets the history content take the height left under the dialog title.
          HistoriPembayaranContent(
            state = state.historiState,
            viewModel = viewModel,
            focusRequester = null, modifier = Modifier.weight(1f)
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

  // Layout: perbesar container di layar besar
  Box(modifier = Modifier.fillMaxSize().background(StrukTokens.bgOutside)) {
    Box(
      modifier = Modifier
        .fillMaxSize()
        .then(ScreenContentWidthLarge)
    ) {
      // The form is built once as a lambda so the same content can sit in either layout below.
      val pages: @Composable () -> Unit = {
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
                  showCariSupplier.value = true
                  true
                } else if ((event.key == Key.Tab || event.key == Key.Enter) && event.type == KeyEventType.KeyDown) {
                  focusRequesterFaktur.requestFocus()
                  true
                } else false
              }
              .clickable { showCariSupplier.value = true },
            trailingIcon = {
              IconButton(onClick = { showCariSupplier.value = true }) {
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
                  showPilihFaktur.value = true
                  true
                } else false
              }
              .clickable(enabled = state.selectedSupplier != null) { showPilihFaktur.value = true },
            tooltip = "Pilih faktur pembelian terkait — daftar faktur yang belum lunas",
            trailingIcon = {
              IconButton(onClick = { viewModel.clearFaktur() }) {
                Icon(
                  Icons.Default.Close, "Clear", tint = MaterialTheme.colorScheme.error
                )
              }
            },
          )

          state.selectedFaktur?.let { faktur ->
            Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
              // Row 1: Tanggal & Jatuh Tempo
              Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
              ) {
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

          Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
          ) {
            // Both saldo fields only display values derived in state and accept no edits.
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
            // The displayed text is held apart from the numeric bayar so the field can show
            // separators while the header keeps a plain number. It is remembered without a key, so
            // it survives recomposition and is refreshed only by the effect below.
            mutableStateOf(sinkronTeksAngka("", state.hutangTrx.bayar ?: 0.0))
          }

          // The text is written back only when the synced value differs from what is shown, so an
          // unchanged bayar leaves the field's text as the user typed it. A bayar set from
          // elsewhere, such as after a faktur change or a reset, still reaches the field.
          LaunchedEffect(state.hutangTrx.bayar) {
            sinkronTeksAngka(teksBayar.value, state.hutangTrx.bayar ?: 0.0).let {
              if (it != teksBayar.value) teksBayar.value = it
            }
          }

          CustomInput(
            value = teksBayar.value,
            onValueChange = {
              val angka = parseAngkaMurni(it)
              if (angka >= 0) {
                // The text is reformatted before the header update, so typing "1500000" shows
                // "1.500.000" or "1,500,000" depending on formatThousandSeparator, while bayar
                // holds 1500000.0.
                teksBayar.value = formatThousandSeparator(angka)
                viewModel.updateHeader { h -> h.copy(bayar = angka) }
              }
            },
            label = "Nominal Bayar",
            modifier = Modifier.fillMaxWidth()
              .focusRequester(focusRequesterJumlah)
              .onPreviewKeyEvent { event ->
                if ((event.key == Key.Tab || event.key == Key.Enter) && event.type == KeyEventType.KeyDown) {
                  focusRequesterKet.requestFocus()
                  true
                } else false
              },
            tooltip = "Nominal pembayaran hutang",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            visualTransformation = ThousandSeparatorTransformation(),
          )

          // Tunai/Non-Tunai Toggle
          val paymentTabs = listOf(
            ModernTabItem("tunai", "Tunai", Icons.Default.Payments),
            ModernTabItem("non_tunai", "Non-Tunai", Icons.Default.CreditCard),
          )
          ModernTab(
            tabs = paymentTabs, selectedKey = if (state.isCardPayment) "non_tunai" else "tunai", onKeySelected = {
              viewModel.updateHeader { h ->
                h.copy(
                  idMetode = if (it == "tunai") 1 else 2,
                  isCard = (it == "non_tunai"),
                  bank = if (it == "non_tunai") h.bank else "",
                  metodeBayar = if (it == "tunai") "tunai" else "bg"
                )
              }

            }, modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), false, false, fixedColWeights = mapOf("tunai" to 1f, "non_tunai" to 1.5f)
          )

          // ---- BILYET GIRO SECTION (tampil hanya saat metode = bg) ----
          if (state.metodeBayar == "bg") {
            Row(
              modifier = Modifier,
              horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top
            ) {
              CustomInput(
                value = state.noBG.orEmpty(), onValueChange = { viewModel.updateNoBG(it) }, label = "No. BG", tooltip = "Nomor Bilyet Giro", modifier = Modifier.weight(1f)
              )
              CustomInput(
                value = state.bankBG.orEmpty(), onValueChange = { viewModel.updateBankBG(it) }, label = "Bank BG", tooltip = "Nama bank penerbit BG", modifier = Modifier.weight(1f)
              )
            }
            Row(
              modifier = Modifier,
              horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top
            ) {
              CustomInput(
                value = state.tglBG.orEmpty(), onValueChange = { viewModel.updateTanggalBG(it) }, label = "Tanggal BG", tooltip = "Tanggal BG (yyyy-MM-dd)", modifier = Modifier.weight(1f)
              )
              CustomInput(
                value = state.jatuhTempoBG.orEmpty(), onValueChange = { viewModel.updateJatuhTempoBG(it) }, label = "Jatuh Tempo BG", tooltip = "Jatuh tempo BG (yyyy-MM-dd)", modifier = Modifier.weight(1f)
              )
            }
          }

          // The bank dropdown is tied to isCardPayment. The tunai branch above already empties
          // bank, so a cash payment carries no bank.
          if (state.isCardPayment) {
            CustomExposedDropdown(
              value = state.hutangTrx.bank ?: "",
              label = "Bank (EDC)",
              options = viewModel.availableBanks,
              onValueChange = { viewModel.updateHeader { h -> h.copy(bank = it) } },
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
            onValueChange = { newValue -> viewModel.updateHeader { h -> h.copy(keterangan = newValue) } },
            label = "Keterangan",
            modifier = Modifier.fillMaxWidth()
              .focusRequester(focusRequesterKet)
              .onPreviewKeyEvent { event ->
                if ((event.key == Key.Tab || event.key == Key.Enter) && event.type == KeyEventType.KeyDown) {
                  viewModel.saveTransaction()
                  true
                } else false
              },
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
            CustomOutlinedButton(
              text = "Lihat Histori", onClick = { showHistoryDialog.value = true }, modifier = Modifier.fillMaxWidth(), leadingIcon = Icons.Outlined.AccessTime,
              contentDescription = "Lihat histori pembayaran hutang"
            )
          }
        }
      }

      // On wide screens the form takes 35% and the history pane 65% of the width. Narrow screens
      // get the form alone and reach history through the dialog.
      if (isWideScreen) Row(modifier = Modifier.fillMaxSize()) {
        Box(modifier = Modifier.weight(0.35f).fillMaxHeight()) {
          pages()
        }
        VerticalDivider()
        Box(modifier = Modifier.weight(0.65f).fillMaxHeight()) {
          HistoriPembayaranContent(
            state = state.historiState, viewModel = viewModel, focusRequester = null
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
