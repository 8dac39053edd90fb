package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.collections.immutable.toImmutableList
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.shared.AuthorizationDialog
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.models.PiutangModel
import snr.keikopos.util.bandingNomorTransaksi
import snr.keikopos.util.pembandingAngkaRiwayat
import snr.keikopos.util.pembandingTanggalRiwayat
import snr.keikopos.util.pembandingTeksRiwayat

/**
 * This key is shared by the option list and the comparator map, so both stay in step.
 */
private const val URUT_NOMOR = "noTrx"

// Pilihan urutan riwayat piutang: kunci -> label
internal val OPSI_URUT_PIUTANG = listOf(
    "tanggal" to "Tanggal",
    URUT_NOMOR to "No. Transaksi",
    "customer" to "Customer",
    "bayar" to "Jumlah Bayar",
    "user" to "User",
)

/**
 * The keys must match those in OPSI_URUT_PIUTANG, or a chosen sort option finds no comparator.
 * Transaction numbers are compared with terminalId instead of as plain text.
 */
internal fun pembandingPiutang(terminalId: String): Map<String, Comparator<PiutangModel>> = mapOf(
    "tanggal" to pembandingTanggalRiwayat { piutang: PiutangModel -> piutang.tanggal },
    URUT_NOMOR to Comparator<PiutangModel> { a, b -> bandingNomorTransaksi(a.noTrx, b.noTrx, terminalId) },
    "customer" to pembandingTeksRiwayat { piutang: PiutangModel -> piutang.namaCustomer.orEmpty() },
    "bayar" to pembandingAngkaRiwayat { piutang: PiutangModel -> piutang.bayar ?: 0.0 },
    "user" to pembandingTeksRiwayat { piutang: PiutangModel -> piutang.userId.orEmpty() },
)

@Composable
fun PenerimaanPiutangScreen(onBack: () -> Unit) {
    val sessionManager = LocalSessionManager.current
    val repositorySwitcher = LocalRepositorySwitcher.current
    // The view model is rebuilt only when repositorySwitcher changes, and all form state is lost
    // when that happens. sessionManager is not a key, so a change to it alone keeps the old
    // instance.
    val viewModel = remember(repositorySwitcher) {
        PenerimaanPiutangViewModel(
            repositorySwitcher = repositorySwitcher,
            sessionManager = sessionManager,
        )
    }

    val state = viewModel.state
    val isWideScreen by AppState.isWideScreenState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Focus Requesters
    val mainFocus = remember { FocusRequester() }
    val focusRequesterCustomer = remember { FocusRequester() }
    val focusRequesterFaktur = remember { FocusRequester() }
    val focusRequesterJumlah = remember { FocusRequester() }
    val focusRequesterNonTunai = remember { FocusRequester() }
    val focusRequesterKet = remember { FocusRequester() }

    // These flags are local UI state and are not held in the view model, so they reset whenever
    // the screen leaves composition.
    var showCariCustomer by remember { mutableStateOf(false) }
    var showPilihFaktur by remember { mutableStateOf(false) }
    var showHistoryDialog by remember { mutableStateOf(false) }

    var showScanner by remember { mutableStateOf(false) }

    // skipPartiallyExpanded makes the sheet open fully instead of stopping halfway.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Attached with onPreviewKeyEvent, so these keys are caught before any focused child sees
    // them. Escape leaves the screen even while a text field has focus. Only KeyDown is handled,
    // so the matching KeyUp does not fire the action again. Returning true consumes the key.
    val onKeyEvent: (KeyEvent) -> Boolean = remember(onBack) {
        { event: KeyEvent ->
            if (event.type == KeyEventType.KeyDown) {
                when (event.key) {
                    Key.Escape -> {
                        onBack()
                        true
                    }
                    // F5 opens the customer search and Insert opens the history sheet, matching
                    // the on-screen buttons.
                    Key.F5 -> {
                        showCariCustomer = true
                        true
                    }
                    Key.Insert -> {
                        showHistoryDialog = true
                        true
                    }
                    else -> false
                }
            } else false
        }
    }

    // ── Effects ──────────────────────────────────────────────────────────────

    LaunchedEffect(Unit) {
        // Waits one frame so the Box's focusRequester modifier is attached before requestFocus
        // runs. Requesting focus on a FocusRequester that is not yet attached throws
        // IllegalStateException.
        withFrameNanos {}
        mainFocus.requestFocus()
        // History selalu di-load saat screen dibuka (dipakai di panel kanan + popup)
        viewModel.loadHistory()
    }

    // Each request is reset to null at the end so the same target can be requested again and still
    // restart this effect. RETUR falls into the else branch here. Its requester only exists while
    // the Retur row is composed, so the effect beside that field handles it.
    LaunchedEffect(state.focusTarget) {
        when (state.focusTarget) {
            PenerimaanPiutangState.FocusTarget.KODE_CUSTOMER -> focusRequesterCustomer.requestFocus()
            PenerimaanPiutangState.FocusTarget.FAKTUR -> focusRequesterFaktur.requestFocus()
            PenerimaanPiutangState.FocusTarget.JUMLAH -> focusRequesterJumlah.requestFocus()
            PenerimaanPiutangState.FocusTarget.NON_TUNAI -> focusRequesterNonTunai.requestFocus()
            PenerimaanPiutangState.FocusTarget.KETERANGAN -> focusRequesterKet.requestFocus()
            else -> {}
        }
        // Without this reset, asking for the same target twice in a row would leave the key
        // unchanged, and focus would not move the second time.
        viewModel.updateFocusTarget(null)
    }

    // showSnackbar suspends until the snackbar is dismissed, so consumeToast runs only after the
    // message has been shown. If toastMessage changes meanwhile, the effect restarts and the
    // earlier call is cancelled before it consumes anything.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let { msg ->
            snackbarHostState.showSnackbar(msg)
            viewModel.consumeToast()
        }
    }

    // ── UI Layout ─────────────────────────────────────────────────────────────

    Box(
        modifier = Modifier
            .fillMaxSize()
            .focusRequester(mainFocus)
            .onPreviewKeyEvent(onKeyEvent)
            .focusable(),
        contentAlignment = androidx.compose.ui.Alignment.TopStart
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Top App Bar (tanpa reload)
            CommonTopAppBar(
                title = "Penerimaan Piutang",
                subtitle = "Pencatatan pelunasan piutang customer",
                onBack = onBack,
                actions = {}
            )

            // Wrapper utama agar tidak menempel ke pinggir layar
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(if (isWideScreen) CommonUiDimens.spacingMd else 0.dp),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
                verticalAlignment = Alignment.Top
            ) {
                // PANEL KIRI: FORM INPUT
                CommonSurfaceCard(
                    modifier = Modifier
                        .weight(if (isWideScreen) 0.5f else 1f)
                        .then(if (isWideScreen) Modifier.fillMaxHeight() else Modifier.wrapContentHeight()),
                    content = {
                        Column(
                            modifier = Modifier.padding(CommonUiDimens.spacingMd),
                            verticalArrangement = Arrangement.spacedBy(if (isWideScreen) 12.dp else 8.dp)
                        ) {
                            // HEADER DATA TRANSAKSI (Menyusut jika di tablet)
                            CommonSurfaceCard(
                                containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
                                radius = 8,
                                content = {
                                    if (isWideScreen) {
                                        // --- TAMPILAN COMPACT (ROW) UNTUK TABLET ---
                                        Row(
                                            modifier = Modifier.fillMaxWidth().padding(12.dp),
                                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            // 1. TANGGAL
                                            Box(modifier = Modifier.width(260.dp)) {
                                                // The date is locked in edit mode so an existing
                                                // receipt keeps its date.
                                                CommonDatePicker(
                                                    label = "Tanggal",
                                                    selectedDate = state.tanggal,
                                                    onDateSelected = viewModel::updateTanggal,
                                                    compact = true,
                                                    enabled = !state.isEditMode
                                                )
                                            }

                                            // 2. KODE CUSTOMER INPUT
                                            KodeCustomerInput(
                                                value = state.namaCustomer,
                                                label = "Customer",
                                                focusRequester = focusRequesterCustomer,
                                                onNavigateNext = { focusRequesterFaktur.requestFocus() },
                                                onSearchClick = { showCariCustomer = true },
                                                onFabClick = { showCariCustomer = true },
                                                modifier = Modifier.weight(1f)
                                            )
                                        }
                                    } else {
                                        // --- TAMPILAN STACKED (COLUMN) UNTUK HP ---
                                        Column(
                                            modifier = Modifier.fillMaxWidth().padding(8.dp),
                                            verticalArrangement = Arrangement.spacedBy(8.dp)
                                        ) {
                                            // On narrow screens the customer field comes before
                                            // the date. On wide screens the date comes first.
                                            KodeCustomerInput(
                                                value = state.namaCustomer,
                                                label = "Customer",
                                                focusRequester = focusRequesterCustomer,
                                                onNavigateNext = { focusRequesterFaktur.requestFocus() },
                                                onSearchClick = { showCariCustomer = true },
                                                onFabClick = { showCariCustomer = true },
                                                modifier = Modifier.fillMaxWidth()
                                            )
                                            Box(modifier = Modifier.fillMaxWidth()) {
                                                CommonDatePicker(
                                                    label = "Tanggal",
                                                    selectedDate = state.tanggal,
                                                    onDateSelected = viewModel::updateTanggal,
                                                    compact = true,
                                                    enabled = !state.isEditMode
                                                )
                                            }
                                        }
                                    }
                                }
                            )

                            // --- PEMILIHAN FAKTUR PIUTANG ---
                            val searchRequester = remember { FocusRequester() }
                            // Read-only display field, so onValueChange is ignored. It shows the
                            // selected invoice number, then a loading text only if a customer is
                            // chosen, then a prompt.
                            CommonInput(
                                value = if (state.selectedInvoice != null)
                                    state.selectedInvoice!!.noPenjualan
                                else if (state.isLoadingInvoices && state.selectedCustomer != null)
                                    "Mencari faktur..."
                                else
                                    "Cari atau pilih faktur…",
                                onValueChange = {},
                                label = "",
                                modifier = Modifier.fillMaxWidth(),
                                readOnly = true,
                                leadingIcon = if (state.isLoadingInvoices && state.selectedCustomer != null) {
                                    {
                                        androidx.compose.material3.CircularProgressIndicator(
                                            modifier = Modifier.size(16.dp).padding(start = 2.dp),
                                            strokeWidth = 1.dp,
                                            color = MaterialTheme.colorScheme.primary
                                        )
                                    }
                                } else null,
                                trailingIcon = {
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        modifier = Modifier.padding(end = 8.dp),
                                        horizontalArrangement = Arrangement.Center
                                    ) {
                                        // The clear icon is shown only when an invoice is
                                        // selected.
                                        if (state.selectedInvoice != null) {
                                            Icon(
                                                Icons.Default.Close, "Clear",
                                                Modifier.size(18.dp)
                                                    .clickable { viewModel.clearSelectedInvoice() }
                                                    .padding(end = 6.dp),
                                                MaterialTheme.colorScheme.error
                                            )
                                        }
                                        Icon(
                                            Icons.Default.Group, "Cari",
                                            Modifier.size(18.dp).clickable { showCariCustomer = true }
                                                .padding(end = 10.dp),
                                            MaterialTheme.colorScheme.primary
                                        )
                                        // Picking an invoice is allowed only after a customer is
                                        // chosen and while no invoice load is running. When
                                        // disabled, the icon is drawn in outlineVariant.
                                        val enabled = state.selectedCustomer != null && !state.isLoadingInvoices
                                        Icon(
                                            Icons.Default.Search, "Pilih Faktur",
                                            Modifier.size(18.dp)
                                                .clickable(enabled = enabled) { showPilihFaktur = true }
                                                .padding(end = 6.dp),
                                            if (enabled) MaterialTheme.colorScheme.primary
                                            else MaterialTheme.colorScheme.outlineVariant
                                        )
                                    }
                                }
                            )

                            // --- VIRTUAL KEYBOARD OVERLAY ---
                            if (state.isKeyboardVisible) {
                                // onAction hides the keyboard before opening the invoice picker.
                                // The picker then lists state.filteredInvoiceList, which is driven
                                // by this query.
                                SearchKeyboard(
                                    searchQuery = state.invoiceSearchQuery,
                                    onQueryChange = viewModel::updateSearchQuery,
                                    onHide = viewModel::hideKeyboard,
                                    onAction = {
                                        viewModel.hideKeyboard()
                                        showPilihFaktur = true
                                    }
                                )
                            }

                            // --- INFORMASI FAKTUR YANG DICARI ---
                            if (state.selectedCustomer != null &&
                                !state.isLoadingInvoices &&
                                state.selectedInvoice == null &&
                                state.invoiceList.isNotEmpty()) {
                                // The count is shown only when a customer is chosen, loading has
                                // finished, no invoice is picked yet and at least one open invoice
                                // exists.
                                Text(
                                    text = "${state.invoiceList.size} faktur belum lunas",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.primary,
                                    modifier = Modifier.padding(horizontal = 4.dp)
                                )
                            }

                            // --- DETAIL FAKTUR (Styled Summary Card) ---
                            if (state.selectedInvoice != null) {
                                // The selected invoice is read once, so the whole card shows one
                                // invoice.
                                val inv = state.selectedInvoice!!
                                val sisaBayar = inv.sisaBayar
                                
                                CommonSurfaceCard(
                                    containerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.05f),
                                    radius = 8,
                                    content = {
                                        CommonPadding(8.dp) {
                                            Column(
                                                modifier = Modifier.fillMaxWidth(),
                                                verticalArrangement = Arrangement.spacedBy(4.dp)
                                            ) {
                                                // 1. Header: Invoice & Customer Name (Marquee)
                                                Row(
                                                    modifier = Modifier.fillMaxWidth(),
                                                    verticalAlignment = Alignment.CenterVertically,
                                                    horizontalArrangement = Arrangement.SpaceBetween
                                                ) {
                                                    Row(
                                                        modifier = Modifier.weight(1f),
                                                        verticalAlignment = Alignment.CenterVertically
                                                    ) {
                                                        Icon(
                                                            Icons.Default.ReceiptLong, null,
                                                            Modifier.size(16.dp),
                                                            MaterialTheme.colorScheme.primary
                                                        )
                                                        Spacer(Modifier.width(8.dp))
                                                        Text(
                                                            inv.noPenjualan,
                                                            style = MaterialTheme.typography.labelLarge,
                                                            fontWeight = FontWeight.Bold,
                                                            color = MaterialTheme.colorScheme.primary
                                                        )
                                                    }
                                                    
                                                    // Weighted 1.2 against the invoice number's 1,
                                                    // single line and scrolling, so a long customer name
                                                    // does not push the number off the row.
                                                    CommonText(
                                                        text = state.namaCustomer,
                                                        style = MaterialTheme.typography.bodySmall,
                                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                        maxLines = 1,
                                                        scrolling = true,
                                                        modifier = Modifier.weight(1.2f).padding(start = 8.dp),
                                                        textAlign = androidx.compose.ui.text.style.TextAlign.End
                                                    )
                                                }

                                                HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.2f))

                                                // 2. Body: Tanggal & Table Headers
                                                Row(
                                                    modifier = Modifier.fillMaxWidth(),
                                                    horizontalArrangement = Arrangement.SpaceBetween,
                                                    verticalAlignment = Alignment.CenterVertically
                                                ) {
                                                    // Keeps only the first ten characters of tanggal. A
                                                    // shorter string is shown whole.
                                                    CommonText(
                                                        text = inv.tanggal.take(10),
                                                        style = MaterialTheme.typography.labelSmall,
                                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                        scrolling = false
                                                    )
                                                }

                                                Row(
                                                    modifier = Modifier.fillMaxWidth(),
                                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                                    verticalAlignment = Alignment.CenterVertically
                                                ) {
                                                    // A null total or terbayar is shown as 0. Sisa Bayar
                                                    // comes from inv.sisaBayar as is.
                                                    listOf(
                                                        "Total Faktur" to (inv.total ?: 0L),
                                                        "Terbayar" to (inv.terbayar ?: 0L),
                                                        "Sisa Bayar" to sisaBayar
                                                    ).forEach { (label, value) ->
                                                        Column(modifier = Modifier.weight(1f)) {
                                                            CommonText(
                                                                text = label,
                                                                style = MaterialTheme.typography.labelSmall,
                                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                                fontWeight = FontWeight.Bold,
                                                                scrolling = false
                                                            )
                                                            CommonText(
                                                                text = "Rp. ${formatRupiah(value)}",
                                                                style = MaterialTheme.typography.labelSmall,
                                                                color = when {
                                                                    // Sisa Bayar is always shown in the error colour.
                                                                    // Terbayar turns green only when above 0.
                                                                    label == "Sisa Bayar" -> MaterialTheme.colorScheme.error
                                                                    label == "Terbayar" && value > 0 -> Color(0xFF2E7D32)
                                                                    else -> MaterialTheme.colorScheme.onSurface
                                                                },
                                                                fontWeight = FontWeight.Bold,
                                                                scrolling = false
                                                            )
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                )
                            }

                            // DETAIL PEMBAYARAN
                            CommonDetailSection(title = "\uD83D\uDCCB Detail Pembayaran") {
                                // JUMLAH BAYAR
                                CurrencyInputEnhanced(
                                    value = state.jumlahBayar,
                                    onValueChange = viewModel::updateJumlahBayar,
                                    onDone = {
                                        if (state.currentInvoiceRetur > 0L) {
                                            // Pindah ke Retur TextField agar user bisa langsung input
                                            viewModel.updateFocusTarget(PenerimaanPiutangState.FocusTarget.RETUR)
                                        } else {
                                            // Goes to Retur only when the invoice has a retur
                                            // amount. Otherwise the Retur field is not composed
                                            // and the request would have no target.
                                            viewModel.updateFocusTarget(PenerimaanPiutangState.FocusTarget.NON_TUNAI)
                                        }
                                    },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .focusRequester(focusRequesterJumlah),
                                    label = "Jumlah Bayar",
                                    placeholder = "",
                                    prefix = "Rp. "
                                )

                                // JUMLAH RETUR & KOMISI
                                AnimatedVisibility(
                                    visible = state.currentInvoiceRetur > 0L,
                                    enter = expandVertically() + fadeIn(),
                                    exit = shrinkVertically() + fadeOut()
                                ) {
                                    // Shown only when the invoice has retur. The commission
                                    // field's Done moves focus on to Retur.
                                    Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                                    ) {
                                        // POTONGAN KOMISI
                                        CurrencyInputEnhanced(
                                            value = state.potonganKomisi,
                                            onValueChange = viewModel::updatePotonganKomisi,
                                            onDone = {
                                                viewModel.updateFocusTarget(PenerimaanPiutangState.FocusTarget.RETUR)
                                            },
                                            modifier = Modifier
                                                .weight(1f)
                                                .focusRequester(focusRequesterJumlah),
                                            label = "Potongan Komisi",
                                            placeholder = "",
                                            prefix = "Rp. "
                                        )

                                        // JUMLAH RETUR
                                        val focusRequesterRetur = remember { FocusRequester() }
                                        // Keyed on the same focusTarget as the screen-level
                                        // effect. It runs only while the Retur row is visible,
                                        // because AnimatedVisibility removes this requester when
                                        // currentInvoiceRetur is 0.
                                        LaunchedEffect(state.focusTarget) {
                                            if (state.focusTarget == PenerimaanPiutangState.FocusTarget.RETUR) {
                                                focusRequesterRetur.requestFocus()
                                            }
                                        }
                                        CurrencyInputEnhanced(
                                            value = state.jumlahRetur,
                                            onValueChange = viewModel::updateJumlahRetur,
                                            onDone = {
                                                viewModel.updateFocusTarget(PenerimaanPiutangState.FocusTarget.NON_TUNAI)
                                            },
                                            modifier = Modifier
                                                .weight(1f)
                                                .focusRequester(focusRequesterRetur),
                                            label = "Jumlah Retur",
                                            placeholder = "",
                                            prefix = "Rp. "
                                        )
                                    }
                                }

                                // SISA PIUTANG INFO
                                if (state.selectedInvoice != null) {
                                    // Adds commission and retur as typed. Empty or non-numeric
                                    // text counts as 0. For example, sisaBayar 500000 with komisi
                                    // "20000" and retur "30000" gives totalPotongan 50000 and
                                    // sisaSesudah 450000.
                                    val totalPotongan = try {
                                        (state.potonganKomisi.toLongOrNull() ?: 0L) +
                                        (state.jumlahRetur.toLongOrNull() ?: 0L)
                                    } catch (e: Exception) { 0L }
                                    // Clamped at 0 so a deduction larger than the balance shows
                                    // the "will be paid off" message instead of a negative amount.
                                    val sisaSesudah = (state.selectedInvoice!!.sisaBayar - totalPotongan).coerceAtLeast(0L)
                                    val infoColor = if (sisaSesudah <= 0L)
                                        MaterialTheme.colorScheme.tertiary
                                    else
                                        MaterialTheme.colorScheme.onSurfaceVariant

                                    CommonText(
                                        text = if (sisaSesudah <= 0L)
                                            "\u2705 Faktur akan lunas setelah pembayaran ini"
                                        else
                                            "\uD83D\uDCCD Sisa hutang setelah pembayaran ini: Rp. ${formatRupiah(sisaSesudah)}",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = infoColor,
                                        fontWeight = FontWeight.Medium,
                                        scrolling = false,
                                        modifier = Modifier.padding(vertical = 8.dp)
                                    )
                                }
                            }

                            // SOURCE (Source Uang / Kas)
                            CommonDropdown(
                                label = "Source / To ",
                                items = state.kasOptions,
                                selectedValue = state.source,
                                showNumbering = false,
                                onValueChanged = viewModel::updateSource,
                                modifier = Modifier.focusable()
                            )

                            // SOURCE NON TUNAI
                            if (state.isNonCash) {
                                // Recomputed only when nonTunaiOptions changes. An empty list is
                                // replaced by one fixed default entry. "Tambah Source ..." is
                                // always appended as the last item.
                                val nonTunaiOptions = remember(state.nonTunaiOptions) {
                                    (state.nonTunaiOptions.ifEmpty { listOf("BANK BCA - 1234567890") } + listOf("Tambah Source ...")).toImmutableList()
                                }
                                // Chooses the selection in order: the stored non-blank choice,
                                // then the first real option, then the same fixed default used in
                                // the list above.
                                CommonDropdown(
                                    label = "Non Tunai",
                                    items = nonTunaiOptions,
                                    selectedValue = state.selectedNonTunai.takeIf { it.isNotBlank() }
                                        ?: state.nonTunaiOptions.firstOrNull() ?: "BANK BCA - 1234567890",
                                    showNumbering = false,
                                    onValueChanged = { viewModel.updateSelectedNonTunai(it) },
                                    modifier = Modifier.focusable()
                                )
                            }

                            // KETERANGAN
                            CommonInput(
                                value = state.keterangan,
                                onValueChange = viewModel::updateKeterangan,
                                label = "Keterangan",
                                singleLine = false,
                                maxLines = 2,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .focusRequester(focusRequesterKet)
                            )

                            // ACTION BUTTONS
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                // CLEAR and BATAL both call clearForm. They differ only in label
                                // and tint.
                                CommonGlassButton(
                                    text = "CLEAR ( 2 )",
                                    icon = Icons.Default.Clear,
                                    modifier = Modifier.weight(1f),
                                    tint = Color.Gray,
                                    onClick = { viewModel.clearForm() }
                                )
                                CommonGlassButton(
                                    text = "BATAL (1)",
                                    icon = Icons.Default.Close,
                                    modifier = Modifier.weight(1f),
                                    tint = Color.Red,
                                    onClick = { viewModel.clearForm() }
                                )
                                // Saving does not call the view model directly. It opens the
                                // authorization dialog through requestAuth, and the label switches
                                // to UPDATE in edit mode.
                                val saveText = if (state.isEditMode) "UPDATE (2)" else "SIMPAN (F10)"
                                CommonGlassButton(
                                    text = saveText,
                                    icon = null,
                                    modifier = Modifier.weight(1.5f),
                                    tint = MaterialTheme.colorScheme.primary,
                                    paddingVertical = 0.dp,
                                    onClick = { viewModel.requestAuth(0) }
                                )
                            }
                        }
                    }
                )

                // LIST HISTORY ACTIVITY (SELALU TAMPIL DI TABLET)
                if (isWideScreen) {
                    // On wide screens history is always shown as a side panel. On narrow screens
                    // it is reached through the Insert key sheet.
                    HistorySection(
                        viewModel = viewModel,
                        modifier = Modifier
                            .weight(0.6f)
                            .fillMaxHeight()
                    )
                }
            }
        }

        // TOAST
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp)
        ) { data ->
            val dType = if (state.toastMessage?.startsWith("✓") == true) DataType.STATE else DataType.EVENT
            // The type is read from state.toastMessage, not from the snackbar data. This works
            // because the message is consumed only after dismissal. A leading "✓ " marks a STATE
            // toast and is stripped before display.
            CustomToast(
                message = data.visuals.message.removePrefix("✓ "),
                type = dType,
                onDismiss = { }
            )
        }

        // Wide screens use 60% of the width for the customer sheet, narrow screens 90%. Height is
        // 80% either way.
        val dialogWidth = if (isWideScreen) 0.60f else 0.90f
        val dialogHeight = if (isWideScreen) 0.80f else 0.80f


        // Sheets are composed only while their flag is true, so closing one removes its content
        // entirely.
        if (showCariCustomer) {
            // Remembered so the sheet receives the same dismiss lambda on every recomposition.
            val onDismiss = remember { { showCariCustomer = false } }
            CommonResponsiveSheet(
                show = showCariCustomer,
                onDismiss = onDismiss,
                sheetState = sheetState,
                isWideScreen = isWideScreen,
                width = dialogWidth,
            ) {
                CariCustomerDialog(
                    viewModel = viewModel,
                    onDismiss = { showCariCustomer = false }
                )
            }
        }

        if (showPilihFaktur) {
            // This sheet gets its own state, remembered inside the if, so it starts fresh each
            // time it opens. The customer and history sheets share sheetState.
            val sheetStateFaktur = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            val onDismiss = remember { { showPilihFaktur = false } }
            CommonResponsiveSheet(
                show = showPilihFaktur,
                onDismiss = onDismiss,
                sheetState = sheetStateFaktur,
                isWideScreen = isWideScreen,
                width = if (isWideScreen) 0.60f else 1f,
            ) {
                PilihFakturDialog(
                    viewModel = viewModel,
                    invoiceList = state.filteredInvoiceList,
                    selectedInvoice = state.selectedInvoice,
                    onDismiss = { showPilihFaktur = false }
                )
            }
        }

        // SHEET HISTORY
        if (showHistoryDialog) {
            val onDismiss = remember { { showHistoryDialog = false } }
            CommonResponsiveSheet(
                show = showHistoryDialog,
                onDismiss = onDismiss,
                sheetState = sheetState,
                isWideScreen = isWideScreen,
                width = 0.90f,
            ) {
                    // This is the same section as the wide-screen panel, fed by the history loaded
                    // when the screen opens.
                    HistorySection(
                        viewModel = viewModel,
                        modifier = Modifier.fillMaxWidth().fillMaxHeight()
                    )
                   
                }
        }

        // AUTH DIALOG
        AuthorizationDialog(
            authState = state.authState,
            onUserSelected = viewModel::onAuthUserSelected,
            onPasswordChange = viewModel::onAuthPasswordChange,
            onConfirm = viewModel::confirmAuth,
            onClose = viewModel::closeAuth
        )

        // The scanner is closed before the scanned text is passed to searchCustomer with true as
        // the second argument.
        if (showScanner) {
            snr.keikopos.feature.tools.scanner.ScannerDialog(
                onDismiss = { showScanner = false },
                onScanResult = { result ->
                    showScanner = false
                    viewModel.searchCustomer(result, true)
                }
            )
        }
    }
}
