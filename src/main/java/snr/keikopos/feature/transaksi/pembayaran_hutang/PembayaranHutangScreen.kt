/*
 * Builds the supplier debt payment screen. It is a composable that creates a
 * PembayaranHutangViewModel and renders its state through a form card, plus a history panel beside
 * it on wide screens. Supplier, invoice and history sheets open from boolean flags kept locally
 * and shared with the child composables. Keyboard shortcuts are caught at the root Box before
 * focused children see them. Focus moves are driven by state.focusTarget, which the screen clears
 * after acting on it, and each toast message is shown once and then consumed. Sort keys and their
 * history comparators are defined at file level and keyed by the same strings.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.shared.AuthorizationDialog
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.models.HutangModel
import snr.keikopos.util.bandingNomorTransaksi
import snr.keikopos.util.pembandingAngkaRiwayat
import snr.keikopos.util.pembandingTanggalRiwayat
import snr.keikopos.util.pembandingTeksRiwayat
import androidx.compose.runtime.withFrameNanos

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PembayaranHutangScreen(
    onBack: () -> Unit
) {
    val sessionManager = LocalSessionManager.current
    val repositorySwitcher = LocalRepositorySwitcher.current

    // The view model is rebuilt only when repositorySwitcher changes. sessionManager is not a
    // remember key, so a new session manager alone keeps the old instance.
    val viewModel = remember(repositorySwitcher) {
        PembayaranHutangViewModel(
            repositorySwitcher = repositorySwitcher,
            sessionManager = sessionManager
        )
    }
    val state = viewModel.state
    val isWideScreen by AppState.isWideScreenState()

    val snackbarHostState = remember { SnackbarHostState() }
    // This targets the root Box, so the key shortcuts work before any form field has focus.
    val mainFocus = remember { FocusRequester() }

    // 1. Dialog State

    val showCariSupplier = remember { mutableStateOf(false) }
    // These flags are passed down as MutableState, so the form and the sheets can open and close
    // each other without callbacks.
    val showHistoryDialog = remember { mutableStateOf(false) }
    val showPilihFaktur = remember { mutableStateOf(false) }


    // 3. Focus Requesters for Form Fields

    val focusRequesterSupplier = remember { FocusRequester() }
    val focusRequesterFaktur = remember { FocusRequester() }
    val focusRequesterJumlah = remember { FocusRequester() }
    val focusRequesterNonTunai = remember { FocusRequester() }
    val focusRequesterKet = remember { FocusRequester() }

    // 4. Sheet States

    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // 5. Effects
    // Initial focus and history load

    LaunchedEffect(Unit) {
        // Waiting one frame lets the Box attach its focusRequester first. Compose throws if
        // requestFocus runs on a requester that is not yet attached. The history loads after focus
        // is set.
        withFrameNanos {  }
        mainFocus.requestFocus()
        viewModel.loadHistory()
    }

    // Focus target update
    LaunchedEffect(state.focusTarget) {
        // Each target maps to the requester of one field, and a null target does nothing.
        // NON_TUNAI uses a requester that is not handed to PembayaranHutangForm here.
        when (state.focusTarget) {
            PembayaranHutangState.FocusTarget.KODE_SUPPLIER -> focusRequesterSupplier.requestFocus()
            PembayaranHutangState.FocusTarget.FAKTUR -> focusRequesterFaktur.requestFocus()
            PembayaranHutangState.FocusTarget.JUMLAH -> focusRequesterJumlah.requestFocus()
            PembayaranHutangState.FocusTarget.NON_TUNAI -> focusRequesterNonTunai.requestFocus()
            PembayaranHutangState.FocusTarget.KETERANGAN -> focusRequesterKet.requestFocus()
            else -> {}
        }
        // Resetting the target to null makes a later request for the same field change the effect
        // key again. Without the reset, a second request for the same field would not re-run this
        // effect.
        viewModel.updateFocusTarget(null)
    }

    // Snackbar handler
    LaunchedEffect(state.toastMessage) {
        // showSnackbar suspends until the snackbar is dismissed, so consumeToast runs only after
        // it closes. Clearing the message lets an identical message show again later.
        state.toastMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.consumeToast()
        }
    }


    // 6. Main Layout
    val handleKeyEvent = { it: KeyEvent ->
        if (it.type == androidx.compose.ui.input.key.KeyEventType.KeyDown) {
            // Only KeyDown is handled, so one press acts once. Returning true stops Escape, F5 and
            // Insert from reaching the focused text field, and any other key returns false and
            // passes through.
            when (it.key) {
                androidx.compose.ui.input.key.Key.Escape -> {
                    onBack()
                    true
                }
                androidx.compose.ui.input.key.Key.F5 -> {
                    showCariSupplier.value = true
                    true
                }
                androidx.compose.ui.input.key.Key.Insert -> {
                    showHistoryDialog.value = true
                    true
                }
                else -> false
            }
        } else false
    }
    
    // onPreviewKeyEvent on the root sees each key event on its way down, before focused
    // descendants. focusable after focusRequester lets the Box itself hold focus at startup.
    Box(  //Box.start
        modifier = Modifier
            .fillMaxSize()
            .focusRequester(mainFocus)
            .onPreviewKeyEvent(handleKeyEvent)
            .focusable(),
        contentAlignment = Alignment.TopStart
    ) {

        Column(    //Column.start
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
        
            // ================= TOP BAR =================
            CommonTopAppBar(
                title = "Pembayaran Hutang",
                subtitle = "Pencatatan pelunasan hutang supplier",
                onBack = onBack,
                actions = {
                    Text("F5: Cari Supplier  |  Ins: Riwayat")
                    PembayaranHutangScreenSingletons.helpButton(this)
                }
            )
        
            // Outer padding applies only on wide screens. On narrow screens the card runs edge to
            // edge.
            val spacing = if (isWideScreen) CommonUiDimens.spacingMd else 0.dp
            Row(    //Row.start
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(spacing),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
                verticalAlignment = Alignment.Top
            ) {
                // On wide screens the form weight 0.5 and the history weight 0.6 split the row
                // width left after spacing. For example, the form gets 0.5/1.1 ≈ 45% and the
                // history 0.6/1.1 ≈ 55%. On narrow screens the card is the only child, so weight 1
                // takes the full width and its height wraps the content.
                CommonSurfaceCard(
                    modifier = Modifier
                        .weight(if (isWideScreen) 0.5f else 1f)
                        .then(if (isWideScreen) Modifier.fillMaxHeight() else Modifier.wrapContentHeight())
                ) {
                    PembayaranHutangForm(
                        state = state,
                        viewModel = viewModel,
                        isWideScreen = isWideScreen,
                        focusRequesterSupplier = focusRequesterSupplier,
                        focusRequesterFaktur = focusRequesterFaktur,
                        focusRequesterJumlah = focusRequesterJumlah,
                        focusRequesterKet = focusRequesterKet,
                        showCariSupplier = showCariSupplier,
                        showPilihFaktur = showPilihFaktur,
                        showHistoryDialog = showHistoryDialog
                    )
                }
                
                // The inline history panel shows only on wide screens. On narrow screens history
                // is reached through the Insert shortcut or the history flag.
                if (isWideScreen) {
                    HistorySection(
                        viewModel = viewModel,
                        modifier = Modifier
                            .weight(0.6f)
                            .fillMaxHeight()
                    )
                }
            }
        } //Column.end

        // The host overlays the bottom of the root Box. It draws each snackbar with
        // CustomToastContent, which also receives the whole screen state.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
            snackbar = { data -> CustomToastContent(state, data) }
        )

        // 7. Dialogs & Sheets
        
        // CARI SUPPLIER
        if (showCariSupplier.value) {
            // The sheet takes 60% of the width on wide screens and 90% on narrow ones.
            val dialogWidth = if (isWideScreen) 0.6f else 0.9f
            val dialogHeight = if (isWideScreen) 0.8f else 0.8f

            // This sheet shares sheetState with the history sheet, so both use one bottom sheet
            // state object.
            CommonResponsiveSheet(
                show = showCariSupplier.value,
                onDismiss = { showCariSupplier.value = false },
                sheetState = sheetState,
                isWideScreen = isWideScreen,
                width = dialogWidth
            ) {
                // The sheet receives the flag itself, so it can close itself after a selection.
                CariSupplierSheet(viewModel, showCariSupplier, this)
            }
        }

        // PILIH FAKTUR
        if (showPilihFaktur.value) {
            // This state is remembered inside the conditional, so it is discarded when the sheet
            // closes and created fresh on each opening.
            val sheetStateFaktur = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            CommonResponsiveSheet(
                show = showPilihFaktur.value,
                onDismiss = { showPilihFaktur.value = false },
                sheetState = sheetStateFaktur,
                isWideScreen = isWideScreen,
                width = if (isWideScreen) 0.6f else 1.0f
            ) {
                FakturSheetContent(state, viewModel, showPilihFaktur, this)
            }
        }

        // HISTORY DIALOG
        if (showHistoryDialog.value) {
            // Width is fixed at 90% whatever the screen size.
            CommonResponsiveSheet(
                show = showHistoryDialog.value,
                onDismiss = { showHistoryDialog.value = false },
                sheetState = sheetState,
                isWideScreen = isWideScreen,
                width = 0.9f
            ) {
                HistoryDialogContent(viewModel, showHistoryDialog)
            }
        }

        // AUTH
        val authState = state.authState
        // Unlike the sheets, this dialog is composed on every pass without a flag. The user list,
        // password field, confirm and close all route back to view model methods.
        AuthorizationDialog(
            authState = authState,
            onUserSelected = viewModel::onAuthUserSelected,
            onPasswordChange = viewModel::onAuthPasswordChange,
            onConfirm = viewModel::confirmAuth,
            onClose = viewModel::closeAuth
        )
    } //Box.end
} //PembayaranHutangScreen.end

/**
 * This key is shared by the option list and the comparator map, so the two cannot drift apart on
 * the transaction number sort.
 */
internal const val URUT_NOMOR = "noTrx"

/**
 * Each pair holds a sort key and the label shown for it. The keys match those in pembandingHutang.
 */
internal val OPSI_URUT_HUTANG = listOf(
    "tanggal" to "Tanggal",
    URUT_NOMOR to "No. Transaksi",
    "supplier" to "Supplier",
    "bayar" to "Jumlah Bayar",
    "user" to "User"
)

// Comparator for each sort key offered in OPSI_URUT_HUTANG.
internal fun pembandingHutang(terminalId: String): Map<String, Comparator<HutangModel>> =
    mapOf(
        "tanggal" to pembandingTanggalRiwayat<HutangModel> { it.tanggal },
        URUT_NOMOR to Comparator<HutangModel> { a, b -> bandingNomorTransaksi(a.noTrx, b.noTrx, terminalId) },
        "supplier" to pembandingTeksRiwayat<HutangModel> { it.namaSupplier.orEmpty() },
        "bayar" to pembandingAngkaRiwayat<HutangModel> { it.bayar ?: 0.0 },
        "user" to pembandingTeksRiwayat<HutangModel> { it.userId.orEmpty() }
    )
