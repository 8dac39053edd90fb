/*
 * Renders the screen for recording customer receivable payments, with a form panel, a history list
 * and several pop-up sheets around one view model. The screen reads `viewModel.state` on every
 * recomposition and hands user actions back to the view model. The view model drives focus and
 * snackbar messages by setting one-shot state fields, which effects here act on and then clear.
 * Local flags open the customer search, invoice selection, history and scanner overlays. These
 * flags are held as `MutableState` objects so child composables can flip them too. Keyboard
 * shortcuts are caught on the outer box before any child sees them.
 */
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
import androidx.compose.material3.ExperimentalMaterial3Api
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
 * This one key is shared by the sort option list and the comparator map, so both always use the
 * same string for the transaction-number sort.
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
 * Builds one comparator per key in `OPSI_URUT_PIUTANG`, so a chosen option can be looked up
 * directly. Null customer names and user ids sort as empty text, and a null payment sorts as 0.0.
 * Transaction numbers are compared through `bandingNomorTransaksi` with the given `terminalId`, so
 * the result depends on the terminal the map was built for.
 */
internal fun pembandingPiutang(terminalId: String): Map<String, Comparator<PiutangModel>> = mapOf(
    "tanggal" to pembandingTanggalRiwayat { piutang: PiutangModel -> piutang.tanggal },
    URUT_NOMOR to Comparator<PiutangModel> { a, b -> bandingNomorTransaksi(a.noTrx, b.noTrx, terminalId) },
    "customer" to pembandingTeksRiwayat { piutang: PiutangModel -> piutang.namaCustomer.orEmpty() },
    "bayar" to pembandingAngkaRiwayat { piutang: PiutangModel -> piutang.bayar ?: 0.0 },
    "user" to pembandingTeksRiwayat { piutang: PiutangModel -> piutang.userId.orEmpty() },
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PenerimaanPiutangScreen(onBack: () -> Unit) {
    val sessionManager = LocalSessionManager.current
    val repositorySwitcher = LocalRepositorySwitcher.current
    // The view model is rebuilt only when `repositorySwitcher` changes. A different
    // `sessionManager` on its own keeps the old instance, along with the session it captured.
    val viewModel = remember(repositorySwitcher) {
        PenerimaanPiutangViewModel(
            repositorySwitcher = repositorySwitcher,
            sessionManager = sessionManager,
        )
    }

    val state = viewModel.state
    // The `State` object itself is kept so it can be passed to `PenerimaanPiutangColumn`, which
    // can then read it. The delegated `isWideScreen` below reads it for this composable.
    val isWideScreenState = AppState.isWideScreenState()
    val isWideScreen by isWideScreenState
    val snackbarHostState = remember { SnackbarHostState() }

    // Focus Requesters
    val mainFocus = remember { FocusRequester() }
    val focusRequesterCustomer = remember { FocusRequester() }
    val focusRequesterFaktur = remember { FocusRequester() }
    val focusRequesterJumlah = remember { FocusRequester() }
    val focusRequesterNonTunai = remember { FocusRequester() }
    val focusRequesterKet = remember { FocusRequester() }

    // Each flag is kept as a `MutableState` holder, not just a delegated var, because the holder
    // is passed to child composables that open or close the overlay themselves.
    val showCariCustomerState = remember { mutableStateOf(false) }
    var showCariCustomer by showCariCustomerState
    val showPilihFakturState = remember { mutableStateOf(false) }
    var showPilihFaktur by showPilihFakturState
    val showHistoryDialogState = remember { mutableStateOf(false) }
    var showHistoryDialog by showHistoryDialogState

    val showScannerState = remember { mutableStateOf(false) }
    var showScanner by showScannerState

    // The customer search sheet and the history sheet share this sheet state. The invoice sheet
    // creates its own.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Only key-down events are handled, so each key press fires once. Escape goes back, F5 opens
    // customer search and Insert opens history. These return true, which consumes the event. Every
    // other key returns false and passes on to the focused field. The lambda is remembered per
    // `onBack`, so a new callback gives a new handler.
    val onKeyEvent: (KeyEvent) -> Boolean = remember(onBack) {
        { event: KeyEvent ->
            if (event.type == KeyEventType.KeyDown) {
                when (event.key) {
                    Key.Escape -> {
                        onBack()
                        true
                    }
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
        // Waiting one frame lets the box's `focusRequester` modifier attach before `requestFocus`
        // runs. Compose throws if an unattached requester is asked for focus.
        withFrameNanos {}
        mainFocus.requestFocus()
        // History selalu di-load saat screen dibuka (dipakai di panel kanan + popup)
        viewModel.loadHistory()
    }

    // Each request is reset to null at the end so the same target can be requested again and still
    // restart this effect.
    LaunchedEffect(state.focusTarget) {
        // Each target maps to a requester that the form column attaches to its field. A null
        // target, or one not listed here, requests nothing but is still reset below.
        when (state.focusTarget) {
            PenerimaanPiutangState.FocusTarget.KODE_CUSTOMER -> focusRequesterCustomer.requestFocus()
            PenerimaanPiutangState.FocusTarget.FAKTUR -> focusRequesterFaktur.requestFocus()
            PenerimaanPiutangState.FocusTarget.JUMLAH -> focusRequesterJumlah.requestFocus()
            PenerimaanPiutangState.FocusTarget.NON_TUNAI -> focusRequesterNonTunai.requestFocus()
            PenerimaanPiutangState.FocusTarget.KETERANGAN -> focusRequesterKet.requestFocus()
            else -> {}
        }
        viewModel.updateFocusTarget(null)
    }

    // `showSnackbar` suspends until the snackbar is dismissed, so the toast is cleared only after
    // it has been shown. If a new message arrives first, the effect restarts, which cancels the
    // current snackbar. The message then changes, so the old one is never consumed twice.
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
        contentAlignment = Alignment.TopStart
    ) {
        // The app bar sits above a row that takes the remaining height through `weight(1f)`.
        Column(modifier = Modifier.fillMaxSize()) {
            // Top App Bar (tanpa reload)
            CommonTopAppBar(
                title = "Penerimaan Piutang",
                subtitle = "Pencatatan pelunasan piutang customer",
                onBack = onBack,
                actions = PenerimaanPiutangScreenSingletons.helpButton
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
                        PenerimaanPiutangColumn(isWideScreenState, state, focusRequesterCustomer, focusRequesterFaktur, focusRequesterJumlah, viewModel, focusRequesterKet, showCariCustomerState, showScannerState, showPilihFakturState, showHistoryDialogState)
                    }
                )

                // LIST HISTORY ACTIVITY (SELALU TAMPIL DI TABLET)
                if (isWideScreen) {
                    // Row weights are shared out in proportion. On wide screens the form gets 0.5
                    // / 1.1 ≈ 45% of the width and the history gets 0.6 / 1.1 ≈ 55%. On narrow
                    // screens only the form is present, with weight 1, so it fills the row.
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
            toastSnackbarContent(state, data)
        }

        // These are fractions of the available width, passed to the customer search sheet.
        val dialogWidth = if (isWideScreen) 0.60f else 0.90f
        val dialogHeight = if (isWideScreen) 0.80f else 0.80f


        // The sheet is composed only while the flag is true, so its content is created fresh on
        // each opening. The dismiss lambda is remembered so the same instance is passed on every
        // recomposition.
        if (showCariCustomer) {
            val onDismiss = remember { { showCariCustomer = false } }
            CommonResponsiveSheet(
                show = showCariCustomer,
                onDismiss = onDismiss,
                sheetState = sheetState,
                isWideScreen = isWideScreen,
                width = dialogWidth,
            ) {
                customerSearchSheet(viewModel, showCariCustomerState)
            }
        }

        if (showPilihFaktur) {
            // This sheet state is created inside the `if` block, so it is forgotten on close and
            // starts anew on each opening. On narrow screens this sheet uses the full width.
            val sheetStateFaktur = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            val onDismiss = remember { { showPilihFaktur = false } }
            CommonResponsiveSheet(
                show = showPilihFaktur,
                onDismiss = onDismiss,
                sheetState = sheetStateFaktur,
                isWideScreen = isWideScreen,
                width = if (isWideScreen) 0.60f else 1f,
            ) {
                fakturSelectionSheet(state, viewModel, showPilihFakturState)
            }
        }

        // SHEET HISTORY
        if (showHistoryDialog) {
            val onDismiss = remember { { showHistoryDialog = false } }
            // This reuses the same `sheetState` as customer search. The width fraction stays at
            // 0.90 whatever the screen size.
            CommonResponsiveSheet(
                show = showHistoryDialog,
                onDismiss = onDismiss,
                sheetState = sheetState,
                isWideScreen = isWideScreen,
                width = 0.90f,
            ) {
                    // This is the same composable as the wide-screen side panel, fed by the same
                    // view model. It therefore shows the history that the first effect loaded when
                    // the screen opened.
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

        // The scanner is closed before the scanned text is passed to onCustomerKodeScan.
        if (showScanner) {
            // Dismissing only hides the scanner. A scan result both hides it and forwards the
            // scanned text to the view model.
            snr.keikopos.feature.tools.scanner.ScannerDialog(
                onDismiss = { showScanner = false },
                onScanResult = { result ->
                    showScanner = false
                    viewModel.onCustomerKodeScan(result)
                }
            )
        }
    }
}
