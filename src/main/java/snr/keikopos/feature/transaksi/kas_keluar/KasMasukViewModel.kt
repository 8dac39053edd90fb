/*
 * Runs a cash-in entry screen: one immutable state snapshot is replaced through copy on every
 * change, so Compose observers recompose each time. Entry flows from newTransaction through the
 * field handlers into saveTransaction, which checks the input, stores it, starts a background
 * sync, then resets the form and reloads history. History comes from the local repository, using
 * the page, size, date range, search term and deleted-visibility held in state. Delete and restore
 * go through checkAuthorization, which runs the action at once for a session level with "Editing",
 * or keeps it in pendingAuthAction until confirmAuth accepts a chosen user's password. Coroutines
 * run in a Main-dispatched scope on a SupervisorJob, so one failing coroutine does not cancel the
 * others.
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
import snr.keikopos.models.KasMasukModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.polaLikeKata
import snr.keikopos.util.resolveDateRange

/**
 * ViewModel untuk fitur Kas Masuk.
 *
 * - Histori berhalaman dengan filter tanggal
 * - Hapus & pulihkan transaksi dijaga otorisasi hak akses "Editing"
 */
class KasMasukViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager,
) {
    // ─── State ────────────────────────────────────────────────────────────────
    var state by mutableStateOf(KasMasukState())
        /**
         * Code outside this module can read state but cannot assign it, so every change has to go
         * through the handlers below.
         */
        internal set

    // ─── Repositories ─────────────────────────────────────────────────────────
    private val localKasMasukRepository get() = repositorySwitcher.localKasMasukRepository
    /**
     * These getters read repositorySwitcher on every access, so they always use whichever
     * repository it exposes at that moment; history reads use the local repository, while saves,
     * deletes and restores use kasMasukRepository.
     */
    internal val kasMasukRepository get() = repositorySwitcher.kasMasukRepository
    internal val userRepository get() = repositorySwitcher.userRepository
    internal val hakAksesRepository get() = repositorySwitcher.hakAksesRepository

    // ─── Coroutine Scope ──────────────────────────────────────────────────────
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // ─── Private: pending auth action ─────────────────────────────────────────
    private var pendingAuthAction: (() -> Unit)? = null

    // ─── Init ─────────────────────────────────────────────────────────────────
    init {
        // The form is filled inside a launched coroutine, so state holds the KasMasukState()
        // defaults until that coroutine has run.
        newTransaction()
    }

    // ─── Transaction Management ───────────────────────────────────────────────

    /** Buat transaksi baru dengan ID dan nomor transaksi baru */
    fun newTransaction() {
        // Each call makes a random UUID for id and a fresh KAS_MASUK number, clears editingId and
        // the selected account, and blanks the account code and amount, so the next save follows
        // the new-transaction path.
        scope.launch {
            val nextId = UUID.randomUUID().toString()
            val nextNo = IdGenerator.generateTrxNo(TransactionType.KAS_MASUK)

            state = state.copy(
                editingId = null,
                kasTrx = KasMasukModel(
                    id = nextId,
                    noTrx = nextNo,
                    tanggal = DateTimeUtils.getCurrentDateTimeString(),
                    kodeAkun = "",
                    jumlah = 0.0,
                    userId = sessionManager.userId,
                    lokasi = sessionManager.lokasi,
                ),
                selectedKodeAkun = null,
            )
        }
    }

    /**
     * Typing a code changes only kasTrx.kodeAkun and leaves selectedKodeAkun as it was; focus then
     * moves to the amount field.
     */
    fun onKodeAkunChange(kode: String) {
        state = state.copy(
            kasTrx = state.kasTrx.copy(kodeAkun = kode),
            focusTarget = KasMasukState.FocusTarget.JUMLAH,
        )
    }

    /**
     * Picking from a list sets both the transaction code and selectedKodeAkun; nama is not written
     * into state.
     */
    fun onKodeAkunSelected(kode: String, nama: String) {
        state = state.copy(
            kasTrx = state.kasTrx.copy(kodeAkun = kode),
            selectedKodeAkun = kode,
            focusTarget = KasMasukState.FocusTarget.JUMLAH,
        )
    }

    fun onJumlahChange(jumlah: Double) {
        state = state.copy(kasTrx = state.kasTrx.copy(jumlah = jumlah))
    }

    fun onKeteranganChange(ket: String) {
        state = state.copy(kasTrx = state.kasTrx.copy(keterangan = ket))
    }

    // ─── Save Transaction ─────────────────────────────────────────────────────

    fun saveTransaction() {
        // Checks run in order, account first and then amount; each failure shows a warning toast
        // and returns before isSaving is set, so nothing is stored.
        val trx = state.kasTrx

        if (trx.kodeAkun.isNullOrBlank()) {
            state = state.copy(
                toastMessage = "Pilih Kode Akun terlebih dahulu",
                toastLevel = ToastLevel.Warning,
            )
            return
        }

        // A null amount counts as 0.0, so null, zero and negative amounts are all rejected, while
        // 0.01 passes.
        if ((trx.jumlah ?: 0.0) <= 0.0) {
            state = state.copy(
                toastMessage = "Jumlah harus lebih besar dari 0",
                toastLevel = ToastLevel.Warning,
            )
            return
        }

        // isSaving is raised before the coroutine starts, and the finally block below lowers it
        // whether the save succeeds or throws.
        state = state.copy(isSaving = true)

        // Transaksi baru memakai waktu simpan; saat edit tanggal asli dipertahankan
        val finalTrx = if (state.editingId != null) {
            trx // tanggal sudah dari history, tidak diubah
        } else {
            trx.copy(tanggal = DateTimeUtils.getCurrentDateTimeString())
        }

        // When the repository call throws, the sync, the success toast and the form reset are
        // skipped, so the entered values stay in the form.
        scope.launch {
            try {
                kasMasukRepository.saveTransaction(finalTrx)

                // Sinkronkan di latar belakang
                scope.launch {
                    // This is launched on the scope rather than awaited, so it runs as a sibling
                    // of the save coroutine; the success toast does not wait for the sync, and a
                    // sync failure does not undo the save.
                    repositorySwitcher.syncEngine.sync()
                }

                state = state.copy(
                    toastMessage = "Transaksi berhasil disimpan",
                    toastLevel = ToastLevel.Success,
                )
                // Both calls start their own coroutines, so the blank form and the refreshed
                // history appear after this block finishes.
                newTransaction()
                loadHistory()

            } catch (e: Exception) {
                state = state.copy(
                    toastMessage = "Gagal menyimpan: ${e.message}",
                    toastLevel = ToastLevel.Danger,
                )
            } finally {
                state = state.copy(isSaving = false)
            }
        }
    }

    // ─── History / Paginated Loading ──────────────────────────────────────────

    /** Muat halaman histori saat ini (ketika user membuka panel histori atau filter berubah) */
    fun loadHistory() {
        // isLoading is set before launching, so the loading indicator shows before the query
        // starts.
        state = state.copy(isLoading = true)
        scope.launch {
            try {
                val tz = TimeZone.currentSystemDefault()
                // Today's date comes from the system clock in the device's default time zone, so
                // preset filters count from the local calendar day.
                val today = Clock.System.now().toLocalDateTime(tz).date
                val filter = mapLabelToDateFilter(state.historyDateFilter)
                val dateRange = resolveDateRange(
                    filter,
                    today,
                    state.historyStartDate,
                    state.historyEndDate
                )
                val fromDate = dateRange.from
                val toDate = dateRange.to

                val result = localKasMasukRepository.getPagedHistory(
                    searchTerm = if (state.searchTerm.isBlank()) "" else polaLikeKata(state.searchTerm),
                    page = state.currentPage,
                    pageSize = state.historyPageSize,
                    startDate = fromDate,
                    endDate = toDate,
                    showDeleted = state.tampilkanYangDihapus,
                )

                // A null result is treated as a failure: the toast is shown and the previous
                // historyItems stay on screen.
                if (result != null) {
                    val items = result.items ?: emptyList()
                    // The total covers only the items on the current page that are not deleted,
                    // with null amounts counted as 0; for example, 100, 50 (deleted) and null give
                    // a total of 100.
                    val totalJumlah = items
                        .filter { !it.isDeleted }
                        .sumOf { it.jumlah ?: 0.0 }

                    state = state.copy(
                        isLoading = false,
                        historyItems = items,
                        historyTotalPages = result.totalPages,
                        historyTotalCount = result.totalCount,
                        historyTotalJumlah = totalJumlah,
                    )
                } else {
                    state = state.copy(
                        isLoading = false,
                        toastMessage = "Gagal memuat histori",
                        toastLevel = ToastLevel.Danger,
                    )
                }
            } catch (e: Exception) {
                // The error is printed to standard output as well as shown to the user.
                println("[KasMasuk] loadHistory error: ${e.message}")
                state = state.copy(
                    isLoading = false,
                    toastMessage = "Gagal memuat histori: ${e.message}",
                    toastLevel = ToastLevel.Danger,
                )
            }
        }
    }

    // ─── Authorization Guard ──────────────────────────────────────────────────

    /** Jalankan aksi langsung bila hak akses saat ini punya izin Editing; selain itu minta otorisasi */
    fun checkAuthorization(action: () -> Unit) {
        val currentUser = sessionManager.currentHakAkses

        // A null current level goes to the dialog path, the same as a level that lacks "Editing".
        if (currentUser != null && currentUser.hasPermission("Editing")) {
            action()
            return
        }

        // The action is stored before the coroutine runs, so confirmAuth can run it later; a
        // second call before confirmation replaces the first action.
        pendingAuthAction = action
        scope.launch {
            val myUserId = sessionManager.userId.orEmpty()
            val lokasi = sessionManager.lokasi.orEmpty()

            // With no logged-in user id, the dialog opens showing only an error and an unchanged
            // user list; the pending action stays stored until closeAuth.
            if (myUserId.isBlank()) {
                state = state.copy(
                    authState = state.authState.copy(
                        showAuthDialog = true,
                        errorMessage = "Anda harus login terlebih dahulu",
                    )
                )
                return@launch
            }

            // Only users whose level has "Editing" may authorize.
            val editingLevels = hakAksesRepository.getAllHakAkses().filter { it.hasPermission("Editing") }.map { it.level }
            // Candidates are active users whose level appears among the levels granting "Editing";
            // a null level is compared as "".
            val allActiveUsers = userRepository.getAllActiveUsers().filter { (it.level ?: "") in editingLevels }
            // A blank session location skips the location filter. Otherwise lokasiAkses is split
            // on commas and matched ignoring case, so "GDG,toko" matches "TOKO", but " toko" with
            // a leading space does not, and a null lokasiAkses is excluded.
            val targetUsers = if (lokasi.isBlank()) {
                allActiveUsers
            } else {
                allActiveUsers.filter {
                    it.lokasiAkses?.split(",")?.any { location -> location.equals(lokasi, ignoreCase = true) } == true
                }
            }

            // The selection, the password input and any error are reset, so each dialog opens
            // clean with the new candidate list.
            state = state.copy(
                authState = state.authState.copy(
                    showAuthDialog = true,
                    allUserList = targetUsers,
                    selectedAuthUser = null,
                    authPasswordInput = "",
                    errorMessage = null,
                )
            )
        }
    }

    fun onAuthUserSelected(user: UserEntity) {
        state = state.copy(authState = state.authState.copy(selectedAuthUser = user))
    }

    fun onAuthPasswordChange(value: String) {
        state = state.copy(authState = state.authState.copy(authPasswordInput = value))
    }

    /**
     * Dropping the pending action here means a later confirmAuth cannot run an action the user
     * dismissed.
     */
    fun closeAuth() {
        state = state.copy(authState = state.authState.copy(showAuthDialog = false))
        pendingAuthAction = null
    }

    fun confirmAuth() {
        // With no user selected, this returns silently and leaves the dialog open.
        val authUser = state.authState.selectedAuthUser ?: return

        // The stored password is compared to the typed input by plain string equality. On a match,
        // the action is taken and the field cleared before it runs, so if the action calls
        // checkAuthorization again, its new pending action is not wiped afterwards.
        if (authUser.password == state.authState.authPasswordInput) {
            val action = pendingAuthAction
            state = state.copy(authState = state.authState.copy(showAuthDialog = false))
            pendingAuthAction = null
            action?.invoke()
        } else {
            // A wrong password keeps the dialog and the pending action, showing only an error.
            state = state.copy(authState = state.authState.copy(errorMessage = "Password salah"))
        }
    }

    // ─── History Panel Controls ───────────────────────────────────────────────

    fun onSearchTermChange(value: String) {
        // Changing the search term does not reload; it takes effect at the next loadHistory.
        state = state.copy(searchTerm = value)
    }

    fun onPageChange(page: Int) {
        // Pages are held to a minimum of 1, so 0 or -3 both load page 1; there is no upper bound
        // here.
        state = state.copy(currentPage = page.coerceAtLeast(1))
        loadHistory()
    }

    fun onPageSizeChange(size: Int) {
        // A size that is not positive, or equals the current size, returns at once without a
        // reload.
        if (size <= 0 || size == state.historyPageSize) return
        state = state.copy(historyPageSize = size, currentPage = 1)
        loadHistory()
    }

    fun onDateFilterChange(filter: String) {
        // Every filter change goes back to page 1, so the old page number cannot point past the
        // end of the new result set.
        state = state.copy(historyDateFilter = filter, currentPage = 1)
        loadHistory()
    }

    fun onStartDateChange(date: String) {
        state = state.copy(historyStartDate = date, currentPage = 1)
        // Start and end dates only shape the query under "Custom", so with other filters they are
        // just stored and no reload runs.
        if (state.historyDateFilter == "Custom") loadHistory()
    }

    fun onEndDateChange(date: String) {
        state = state.copy(historyEndDate = date, currentPage = 1)
        if (state.historyDateFilter == "Custom") loadHistory()
    }

    fun applyCustomDateRange(start: String, end: String) {
        state = state.copy(
            historyStartDate = start,
            historyEndDate = end,
            currentPage = 1,
        )
        if (state.historyDateFilter == "Custom") loadHistory()
    }

    fun toggleHistory() {
        // History reloads only when the panel opens, not when it closes.
        val next = !state.showHistory
        state = state.copy(showHistory = next)
        if (next) loadHistory()
    }

    /** Toggle: tampilkan data yang sudah dihapus bersama yang aktif */
    fun onTampilkanYangDihapusChange(value: Boolean) {
        // Returns to page 1 because including deleted rows changes the number of pages.
        state = state.copy(tampilkanYangDihapus = value, currentPage = 1)
        loadHistory()
    }

    // ─── Edit History ─────────────────────────────────────────────────────────

    fun editHistory(item: KasMasukModel) {
        // The chosen row becomes the form, and the non-null editingId makes saveTransaction keep
        // the row's original tanggal; the history panel closes.
        state = state.copy(
            kasTrx = item,
            editingId = item.id,
            selectedKodeAkun = item.kodeAkun,
            showHistory = false,
        )
    }

    fun cancelEdit() {
        // newTransaction also clears editingId, but only once its coroutine runs; clearing it here
        // first makes the form leave edit mode at once.
        state = state.copy(editingId = null)
        newTransaction()
    }

    // ─── Soft Delete / Restore ────────────────────────────────────────────────

    fun deleteHistory(item: KasMasukModel) {
        // All of the work is wrapped in the authorization check, so it runs either straight away
        // or only after confirmAuth.
        checkAuthorization {
            state = state.copy(isSaving = true)
            scope.launch {
                // Simpan state untuk dikembalikan jika gagal
                val originalState = state
                // The update is optimistic: the row and the page total change before the
                // repository call, and on an exception the snapshot taken at the start is
                // restored. Because that snapshot already has isSaving true, it is lowered
                // explicitly.
                try {
                    val updatedItem = item.copy(isDeleted = true)
                    val newItems = state.historyItems.map {
                        if (it.id == item.id) updatedItem else it
                    }
                    // Hitung ulang totalJumlah
                    val newTotalJumlah = newItems.filter { !it.isDeleted }.sumOf { it.jumlah ?: 0.0 }
                    // For example, page rows of 100 and 50, with the 100 row deleted, give a new
                    // total of 50.
                    state = state.copy(
                        historyItems = newItems,
                        historyTotalJumlah = newTotalJumlah,
                    )
                    kasMasukRepository.softDeleteTransaction(item)
                    state = state.copy(
                        isSaving = false,
                        toastMessage = "Transaksi dihapus",
                        toastLevel = ToastLevel.Success,
                    )
                } catch (e: Exception) {
                    state = originalState.copy(isSaving = false)
                    state = state.copy(
                        toastMessage = "Gagal menghapus: ${e.message}",
                        toastLevel = ToastLevel.Danger,
                    )
                }
            }
        }
    }

    /**
     * Mirrors deleteHistory: it marks the row not deleted, adds its amount back into the page
     * total and calls undeleteTransaction, with the same restore when the call fails.
     */
    fun undeleteHistory(item: KasMasukModel) {
        checkAuthorization {
            state = state.copy(isSaving = true)
            scope.launch {
                // Simpan state untuk dikembalikan jika gagal
                val originalState = state
                try {
                    val updatedItem = item.copy(isDeleted = false)
                    val newItems = state.historyItems.map {
                        if (it.id == item.id) updatedItem else it
                    }
                    // Hitung ulang totalJumlah
                    val newTotalJumlah = newItems.filter { !it.isDeleted }.sumOf { it.jumlah ?: 0.0 }
                    state = state.copy(
                        historyItems = newItems,
                        historyTotalJumlah = newTotalJumlah,
                    )
                    kasMasukRepository.undeleteTransaction(item)
                    state = state.copy(
                        isSaving = false,
                        toastMessage = "Transaksi dikembalikan",
                        toastLevel = ToastLevel.Success,
                    )
                } catch (e: Exception) {
                    state = originalState.copy(isSaving = false)
                    state = state.copy(
                        toastMessage = "Gagal mengembalikan: ${e.message}",
                        toastLevel = ToastLevel.Danger,
                    )
                }
            }
        }
    }

    // ─── UI Helpers ───────────────────────────────────────────────────────────

    fun updateFocusTarget(target: KasMasukState.FocusTarget?) {
        // Passing null clears the focus request.
        state = state.copy(focusTarget = target)
    }

    fun consumeToast() {
        // Only the message is cleared, so toastLevel keeps its last value until the next toast
        // sets it.
        state = state.copy(toastMessage = null)
    }

}
