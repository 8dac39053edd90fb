/*
 * Runs the KasKeluar transaction screen through one Compose-observed state object, which every
 * action replaces with a modified copy so the UI recomposes from a single source. Form edits
 * collect in state.kasTrx. saveTransaction validates them, writes through the repository chosen by
 * RepositorySwitcher, starts an unsynced-upload job, resets the form and reloads history. History
 * reads go to the local repository, using the page, page size, date filter, search term and
 * deleted-flag held in state. Delete and restore pass through checkAuthorization, which either
 * runs the action at once or holds it in pendingAuthAction until confirmAuth accepts a password.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.KasKeluarModel
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.KasKeluarRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.UserRepository
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.polaLikeKata
import snr.keikopos.util.resolveDateRange

class KasKeluarViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager,
) {
    /**
     * Coroutines run on the main dispatcher, so state writes happen on the UI thread. The
     * SupervisorJob keeps one failing child, such as an upload, from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * These getters read from repositorySwitcher on every access, so a swapped repository takes
     * effect without rebuilding the view model. History reads use the local repository, while
     * writes use kasKeluarRepository.
     */
    private val localKasKeluarRepository get() = repositorySwitcher.localKasKeluarRepository
    internal val kasKeluarRepository get() = repositorySwitcher.kasKeluarRepository
    internal val userRepository get() = repositorySwitcher.userRepository
    internal val hakAksesRepository get() = repositorySwitcher.hakAksesRepository

    /**
     * Only whole-object reassignment is observed, so every change below uses copy and assigns the
     * result back.
     */
    var state by mutableStateOf(KasKeluarState())
        internal set

    // Action to run once authorization succeeds
    private var pendingAuthAction: (() -> Unit)? = null

    /**
     * The form is filled asynchronously, so the default KasKeluarState is visible until this first
     * launch runs.
     */
    init {
        newTransaction()
    }

    // ── Transaction form actions ──────────────────────────────────────────────

    fun newTransaction() {
        // State is replaced only when this coroutine runs, so a caller reading state right after
        // newTransaction still sees the previous form. Clearing editingId makes the next save a
        // new record.
        scope.launch {
            val nextId = UUID.randomUUID().toString()
            val nextNo = IdGenerator.generateTrxNo(TransactionType.KAS_KELUAR)
            state = state.copy(
                editingId = null,
                kasTrx = KasKeluarModel(
                    id = nextId,
                    noTrx = nextNo,
                    tanggal = DateTimeUtils.getCurrentDateTimeString(),
                    kodeAkun = null,
                    jumlah = 0.0,
                    keterangan = "",
                    userId = sessionManager.getUserId(),
                    lokasi = sessionManager.getLokasi(),
                ),
                kodeAkun = null,
            )
        }
    }

    /**
     * The transaction stores a display string while state.kodeAkun keeps the bare code. For
     * example, kode "A1" and nama "Kas" give kasTrx.kodeAkun "A1 - Kas".
     */
    fun onKodeAkunSelected(kode: String, nama: String) {
        state = state.copy(
            kodeAkun = kode,
            kasTrx = state.kasTrx.copy(kodeAkun = "$kode - $nama"),
            focusTarget = KasKeluarState.FocusTarget.JUMLAH,
        )
    }

    fun onJumlahChange(jumlah: Double) {
        state = state.copy(kasTrx = state.kasTrx.copy(jumlah = jumlah))
    }

    fun onKeteranganChange(ket: String) {
        state = state.copy(kasTrx = state.kasTrx.copy(keterangan = ket))
    }

    fun saveTransaction() {
        val trx = state.kasTrx

        // The checks run in order and only the first failure is reported. A null jumlah is treated
        // as 0, so it is rejected like an explicit zero.
        when {
            trx.kodeAkun.isNullOrBlank() -> {
                state = state.copy(
                    toastMessage = "Pilih Kode Akun terlebih dahulu",
                    toastLevel = ToastLevel.Warning
                )
                return
            }
            (trx.jumlah ?: 0.0) <= 0.0 -> {
                state = state.copy(
                    toastMessage = "Jumlah harus lebih besar dari 0",
                    toastLevel = ToastLevel.Warning
                )
                return
            }
        }

        // isSaving is set before the coroutine starts, so the UI can block a second save at once.
        state = state.copy(isSaving = true)

        // An edited record keeps its original tanggal. A new record is stamped with the save time,
        // replacing the time set in newTransaction.
        val finalTrx = if (state.editingId != null) trx
        else trx.copy(tanggal = DateTimeUtils.getCurrentDateTimeString())

        scope.launch {
            try {
                // Eksplisit try-catch di ViewModel
                kasKeluarRepository.saveTransaction(finalTrx)
                // The upload is a separate child of the scope, so the success toast and form reset
                // do not wait for it.
                scope.launch(block = KasKeluarUnsyncedUpload(this@KasKeluarViewModel))
                state = state.copy(
                    toastMessage = "Transaksi berhasil disimpan",
                    toastLevel = ToastLevel.Success,
                )
                // The success toast is set first. newTransaction copies the state and changes only
                // form fields, so the toast survives the reset.
                newTransaction()
                loadHistory()
            } catch (e: Exception) {
                state = state.copy(
                    toastMessage = "Gagal menyimpan: ${e.message}",
                    toastLevel = ToastLevel.Danger,
                )
            } finally {
                // Runs on both success and failure, so the saving flag never stays on after an
                // exception.
                state = state.copy(isSaving = false)
            }
        }
    }

    // ── History loading (Simplified) ──────────────────────────────────────────

    fun loadHistory() {
        // The loading flag is set synchronously, before the query coroutine is scheduled.
        state = state.copy(isLoading = true)

        scope.launch {
            // "Today" uses the device's default time zone, so the preset date ranges follow local
            // dates.
            val today = Clock.System.now()
                .toLocalDateTime(TimeZone.currentSystemDefault())
                .date

            val filter = mapLabelToDateFilter(state.historyDateFilter)
            val dateRange = resolveDateRange(
                filter, today, state.historyStartDate, state.historyEndDate
            )
            val fromDate = dateRange.from
            // The query below sends an empty string for a blank search and otherwise the
            // polaLikeKata form of the term. Paging uses the current page and page size from
            // state.
            val toDate = dateRange.to

            val result = localKasKeluarRepository.getPagedHistory(
                search = if (state.searchTerm.isBlank()) "" else state.searchTerm.polaLikeKata(),
                page = state.currentPage,
                pageSize = state.historyPageSize,
                fromDate = fromDate,
                toDate = toDate,
                includeDeleted = state.tampilkanYangDihapus,
            )

            // A null result is treated as a load failure. Null items become an empty list.
            if (result != null) {
                // The total covers only the items on the current page, not the whole date range,
                // and a null jumlah adds 0. For example, a page with 10000 plus a deleted 5000
                // gives 10000.
                val listItems = result.items ?: emptyList()
                // Deleted entries are listed but not counted in the total
                val totalJumlah = listItems.filter { !it.isDeleted }.sumOf { it.jumlah ?: 0.0 }
                state = state.copy(
                    historyList = listItems,
                    totalSum = totalJumlah,
                    totalPages = result.totalPages,
                    totalCount = result.totalCount,
                    isLoading = false,
                )
            } else {
                state = state.copy(
                    isLoading = false,
                    toastMessage = "Gagal memuat histori",
                    toastLevel = ToastLevel.Danger,
                )
            }
        }
    }

    // ── Authorization dialog ──────────────────────────────────────────────────

    /**
     * Checks if the currently logged-in user has the "Editing" permission.
     * If NOT, stores [action] and opens the authorization dialog.
     * If YES, executes [action] immediately without dialog.
     */
    fun checkAuthorization(action: () -> Unit) {
        val hakAkses = sessionManager.currentHakAkses
        // A missing hakAkses counts as unauthorized.
        val isAuthorized = hakAkses?.hasPermission("Editing") ?: false

        if (isAuthorized) {
            action()
        } else {
            // A second call before confirmation replaces the earlier pending action.
            pendingAuthAction = action
            // The loader block receives this view model to prepare and show the dialog;
            // confirmAuth or closeAuth ends it.
            scope.launch(block = KasKeluarAuthDialogLoader(this))
        }
    }

    fun onAuthUserSelected(user: UserEntity) {
        state = state.copy(authState = state.authState.copy(selectedAuthUser = user))
    }

    fun onAuthPasswordChange(value: String) {
        state = state.copy(authState = state.authState.copy(authPasswordInput = value))
    }

    fun confirmAuth() {
        // With no user selected, nothing happens and the dialog stays open.
        val user = state.authState.selectedAuthUser ?: return
        // The stored password field is compared with the typed input by plain equality.
        if (user.password == state.authState.authPasswordInput) {
            // Execute the pending action only after authorization succeeds.

            val action = pendingAuthAction

            // Close dialog and clear state
            state = state.copy(authState = state.authState.copy(showAuthDialog = false))
            // The action was captured first so it still runs, and clearing it here stops a later
            // confirm from running it twice.
            pendingAuthAction = null

            action?.invoke()
        } else {
            // On a mismatch the dialog stays open and the pending action is kept, so the user can
            // retry.
            state = state.copy(authState = state.authState.copy(errorMessage = "Password salah"))
        }
    }

    fun closeAuth() {
        // Just close the dialog without executing pending action
        state = state.copy(authState = state.authState.copy(showAuthDialog = false))
        // Cancelling drops the pending action; a later confirm runs nothing.
        pendingAuthAction = null
    }

    // ── Table pagination ──────────────────────────────────────────────────────

    fun onSearchTermChange(value: String) {
        // Changing the term does not reload; a page change or another reload trigger applies it.
        state = state.copy(searchTerm = value)
    }

    fun onPageChange(page: Int) {
        // Only the lower bound is enforced, so 0 or a negative page becomes 1. There is no check
        // against totalPages.
        state = state.copy(currentPage = page.coerceAtLeast(1))
        loadHistory()
    }

    fun onPageSizeChange(size: Int) {
        // A non-positive or unchanged size is ignored, which avoids a needless reload.
        if (size <= 0 || size == state.historyPageSize) return
        state = state.copy(historyPageSize = size, currentPage = 1)
        loadHistory()
    }

    fun onDateFilterChange(filter: String) {
        // Any filter change returns to page 1, since the old page may not exist in the new range.
        state = state.copy(currentPage = 1, historyDateFilter = filter)
        loadHistory()
    }

    fun onStartDateChange(date: String) {
        state = state.copy(currentPage = 1, historyStartDate = date)
        // Dates are always stored, but they trigger a reload only while the filter label is
        // "Custom".
        if (state.historyDateFilter == "Custom") loadHistory()
    }

    fun onEndDateChange(date: String) {
        state = state.copy(currentPage = 1, historyEndDate = date)
        if (state.historyDateFilter == "Custom") loadHistory()
    }

    fun applyCustomDateRange(start: String, end: String) {
        // Both dates are set in one copy, so at most one reload follows.
        state = state.copy(currentPage = 1, historyStartDate = start, historyEndDate = end)
        if (state.historyDateFilter == "Custom") loadHistory()
    }

    // ── History actions ───────────────────────────────────────────────────────

    fun toggleHistory() {
        state = state.copy(showHistory = !state.showHistory)
        // History is reloaded only when the panel opens, not when it closes.
        if (state.showHistory) loadHistory()
    }

    fun onTampilkanYangDihapusChange(value: Boolean) {
        state = state.copy(tampilkanYangDihapus = value, currentPage = 1)
        loadHistory()
    }

    /**
     * Setting editingId makes the next save keep the item's tanggal. state.kodeAkun takes the
     * item's stored kodeAkun string as it is.
     */
    fun editHistory(item: KasKeluarModel) {
        state = state.copy(
            editingId = item.id,
            kasTrx = item,
            kodeAkun = item.kodeAkun,
            showHistory = false,
        )
    }

    fun cancelEdit() {
        // editingId is cleared immediately; the fresh form arrives when newTransaction's coroutine
        // runs.
        state = state.copy(editingId = null)
        newTransaction()
    }

    fun deleteHistory(item: KasKeluarModel) {
        // The block runs now or after a successful confirmAuth. Either way, isSaving and the soft
        // delete by id and userId start only then.
        checkAuthorization {
            state = state.copy(isSaving = true)
            scope.launch {
                try {
                    kasKeluarRepository.softDeleteTransaction(item.id, item.userId)
                    scope.launch(block = KasKeluarUnsyncedUpload(this@KasKeluarViewModel))

                    state = state.copy(
                        toastMessage = "Kas Keluar berhasil dihapus",
                        toastLevel = ToastLevel.Success,
                    )
                    // Reloading shows the deleted row as flagged or hides it, depending on
                    // tampilkanYangDihapus.
                    loadHistory()
                } catch (e: Exception) {
                    state = state.copy(
                        toastMessage = "Gagal menghapus: ${e.message}",
                        toastLevel = ToastLevel.Danger
                    )
                } finally {
                    state = state.copy(isSaving = false)
                }
            }
        }
    }

    fun undeleteHistory(item: KasKeluarModel) {
        // Mirrors deleteHistory behind the same authorization, restoring the item instead.
        checkAuthorization {
            state = state.copy(isSaving = true)
            scope.launch {
                try {
                    kasKeluarRepository.undeleteTransaction(item.id, item.userId)

                    scope.launch(block = KasKeluarUnsyncedUpload(this@KasKeluarViewModel))

                    state = state.copy(
                        toastMessage = "Kas Keluar berhasil dipulihkan",
                        toastLevel = ToastLevel.Success,
                    )

                    loadHistory()
                } catch (e: Exception) {
                    state = state.copy(
                        toastMessage = "Gagal memulihkan: ${e.message}",
                        toastLevel = ToastLevel.Danger
                    )
                } finally {
                    state = state.copy(isSaving = false)
                }
            }
        }
    }

    fun updateFocusTarget(target: KasKeluarState.FocusTarget?) {
        state = state.copy(focusTarget = target)
    }

    fun consumeToast() {
        // Only the message is cleared and the level is left in place; each new toast sets both.
        state = state.copy(toastMessage = null)
    }
}
