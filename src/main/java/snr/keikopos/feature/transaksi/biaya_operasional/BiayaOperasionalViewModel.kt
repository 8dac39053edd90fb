/*
 * Holds the screen state for recording operational expense transactions and for browsing their
 * paged history, as a single immutable `BiayaOperasionalState` that every handler replaces with a
 * modified copy. Input handlers edit the draft `biayaTrx` and keep `jumlah` equal to `tunai` plus
 * `nonTunai`. `saveTransaction` validates the draft, saves it, starts a follow-up upload, then
 * resets the draft and reloads history. History reads go through the local repository using the
 * current filter, page and search fields. Delete and undelete first pass through
 * `checkAuthorization`, which may hold the action until a supervisor's password is confirmed.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BiayaModel
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.BiayaOperasionalRepository
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.UserRepository
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.polaLikeKata
import snr.keikopos.util.resolveDateRange

class BiayaOperasionalViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager
) {
    /**
     * Runs on the main dispatcher, so state writes from coroutines happen on the UI thread. The
     * `SupervisorJob` keeps one failed child, such as a failed history load, from cancelling the
     * others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // Action waiting for a supervisor's authorization
    private var pendingAuthAction: (() -> Unit)? = null

    /**
     * These getters re-read `repositorySwitcher` on every access, so a repository swapped inside
     * the switcher takes effect on the next call without recreating this view model.
     */
    internal val localBiayaRepository: BiayaOperasionalRepository
        get() = repositorySwitcher.localBiayaOperasionalRepository
    internal val biayaRepository: BiayaOperasionalRepository
        get() = repositorySwitcher.biayaOperasionalRepository
    internal val userRepository: UserRepository
        get() = repositorySwitcher.userRepository
    internal val hakAksesRepository: HakAksesRepository
        get() = repositorySwitcher.hakAksesRepository
    var state by mutableStateOf(BiayaOperasionalState())
        internal set
    var availableBanks by mutableStateOf<List<String>>(emptyList())
        private set

    /**
     * Both calls only launch coroutines, so the first draft and the bank list arrive after
     * construction returns.
     */
    init {
        newTransaction()
        loadBankList()
    }

    /**
     * Chains three lookups. First it keeps groups whose `categoryId` is 1. Then it keeps headers
     * in those groups whose name contains "BANK" in any case. Finally it keeps accounts under
     * those headers. Each account is shown as "kode - nama", the format that `onBankChange` later
     * splits.
     */
    private fun loadBankList() {
        scope.launch {
            try {
                val coaRepo = repositorySwitcher.coARepository
                val allGroups = coaRepo.getAllGroups().first()
                val groupAktiva = allGroups.filter { it.categoryId == 1 }.map { it.id }.toSet()
                val allHeaders = coaRepo.getAllHeaders().first()
                val headerBank = allHeaders.filter { it.groupId in groupAktiva && it.nama.contains("BANK", ignoreCase = true) }.map { it.id }.toSet()
                val allAkun = coaRepo.getAllAkun().first()
                availableBanks = allAkun.filter { it.headerId in headerBank }.map { "${it.kodeAkun} - ${it.nama}" }
            } catch (e: Exception) {
                println("Error loading banks: ${e.message}")
                AppErrorLog.lapor("UI", "loadBankList", "Error loading banks: ${e.message}", e::class.simpleName)
            }
        }
    }

    /**
     * Builds a fresh draft with a new UUID, a new transaction number, the current time, zero
     * amounts and the session's user and location. It also clears `selectedBiaya`. All other
     * state, including `isCardPayment`, history and toasts, is carried over by `copy`.
     */
    fun newTransaction() {
        scope.launch {
            val nextId = UUID.randomUUID().toString()
            val nextNo = IdGenerator.generateTrxNo(TransactionType.BIAYA_OPERASIONAL)
            val dateTime = DateTimeUtils.getCurrentDateTimeString()
            val userId = sessionManager.getUserId()
            val lokasiId = sessionManager.getLokasi()
            state = state.copy(
                biayaTrx = BiayaOperasionalModel(
                    id = nextId, noTrx = nextNo,
                    tanggal = dateTime,
                    jumlah = 0.0, tunai = 0.0, nonTunai = 0.0,
                    userId = userId, lokasi = lokasiId
                ), selectedBiaya = null
            )
        }
    }

    /**
     * `namaKategori` and `namaBiaya` both take the expense's name. The focus then moves to the
     * amount field.
     */
    fun onBiayaSelected(biaya: BiayaModel) {
        state = state.copy(
            selectedBiaya = biaya,
            biayaTrx = state.biayaTrx.copy(kodeBiaya = biaya.kode, namaKategori = biaya.nama, namaBiaya = biaya.nama),
            focusTarget = BiayaOperasionalState.FocusTarget.JUMLAH
        )
    }

    /**
     * Example: 50000 with card mode on gives `tunai` 0 and `nonTunai` 50000; with card mode off it
     * gives `tunai` 50000 and `nonTunai` 0.
     */
    fun onJumlahChange(jumlah: Double) {
        // In card mode the whole amount is non-cash, as toggleCardPayment splits it.
        val nonTunai = if (state.isCardPayment) jumlah else 0.0
        state = state.copy(biayaTrx = state.biayaTrx.copy(jumlah = jumlah, tunai = jumlah - nonTunai, nonTunai = nonTunai))
    }

    /**
     * Recomputes the total from the other side, with a null counterpart counted as 0. Example:
     * `tunai` 30000 with `nonTunai` 20000 gives `jumlah` 50000.
     */
    fun onTunaiChange(tunai: Double) {
        val n = state.biayaTrx.nonTunai ?: 0.0
        state = state.copy(biayaTrx = state.biayaTrx.copy(tunai = tunai, jumlah = tunai + n))
    }

    fun onNonTunaiChange(nonTunai: Double) {
        val t = state.biayaTrx.tunai ?: 0.0
        state = state.copy(biayaTrx = state.biayaTrx.copy(nonTunai = nonTunai, jumlah = t + nonTunai))
    }

    /**
     * Keeps only the account code. For example, "1102 - Bank A" stores "1102". A string without "
     * - " is stored whole, trimmed.
     */
    fun onBankChange(bank: String) {
        val kode = bank.substringBefore(" - ").trim()
        state = state.copy(biayaTrx = state.biayaTrx.copy(bank = kode))
    }

    /**
     * Moves the whole current total to one side. Turning card mode off also clears the chosen
     * bank, so a cash-only draft carries no bank code.
     */
    fun toggleCardPayment(enabled: Boolean) {
        state = state.copy(isCardPayment = enabled)
        val total = state.biayaTrx.jumlah ?: 0.0
        if (enabled) {
            state = state.copy(biayaTrx = state.biayaTrx.copy(tunai = 0.0, nonTunai = total))
        } else {
            state = state.copy(biayaTrx = state.biayaTrx.copy(nonTunai = 0.0, tunai = total, bank = null))
        }
    }

    fun onKeteranganChange(ket: String) { state = state.copy(biayaTrx = state.biayaTrx.copy(keterangan = ket)) }

    /**
     * Both checks return before `isSaving` is set, so a rejected save only shows a warning toast.
     */
    fun saveTransaction() {
        if (state.biayaTrx.kodeBiaya.isNullOrBlank()) {
            state = state.copy(toastMessage = "Pilih Jenis Biaya terlebih dahulu", toastLevel = ToastLevel.Warning)
            return
        }
        if ((state.biayaTrx.jumlah ?: 0.0) <= 0.0) {
            state = state.copy(toastMessage = "Jumlah harus lebih besar dari 0", toastLevel = ToastLevel.Warning)
            return
        }
        state = state.copy(
            isSaving = true
        )
        // Stamp the save time
        val finalTrx = state.biayaTrx.copy(
            tanggal = DateTimeUtils.getCurrentDateTimeString()
        )
        scope.launch {
            try {
                biayaRepository.saveTransaction(finalTrx)
                // Launched as a separate child of `scope`, so the success toast and reset below do
                // not wait for it.
                scope.launch(block = BiayaOperasionalUnsyncedUpload(this@BiayaOperasionalViewModel))
                state = state.copy(
                    toastMessage = "Transaksi berhasil disimpan",
                    toastLevel = ToastLevel.Success
                )
                // `newTransaction` and `loadHistory` each launch their own coroutine, so the draft
                // reset and the list refresh finish after this block's `finally` has cleared
                // `isSaving`.
                newTransaction()
                loadHistory()
            } catch (e: Exception) {
                state = state.copy(
                    toastMessage = "Gagal menyimpan: ${e.message}", toastLevel = ToastLevel.Danger
                )
            } finally {
                state = state.copy(
                    isSaving = false
                )
            }
        }
    }

    /**
     * The date range comes from the filter label, today's date in the system time zone and the
     * custom start and end fields. A blank search term is passed as "", and any other term goes
     * through `polaLikeKata`.
     */
    fun loadHistory() {
        state = state.copy(isLoading = true)
        scope.launch {
            val tz = TimeZone.currentSystemDefault()
            val today = Clock.System.now().toLocalDateTime(tz).date
            val filter = mapLabelToDateFilter(state.historyDateFilter)
            val dateRange = resolveDateRange(filter, today, state.historyStartDate, state.historyEndDate)
            val fromDate = dateRange.from
            val toDate = dateRange.to
            val result = localBiayaRepository.getPagedHistory(
                search = if (state.searchTerm.isBlank()) "" else state.searchTerm.polaLikeKata(),
                page = state.currentPage,
                pageSize = state.historyPageSize,
                fromDate = fromDate,
                toDate = toDate, includeDeleted = state.tampilkanYangDihapus
            )
            // A null result keeps the previous list and only shows an error toast.
            state = result?.let {
                val items = it.items ?: emptyList()
                // Deleted rows still appear in the list when shown, but they do not count toward
                // the total. Example: 10000, a deleted 5000 and a null amount sum to 10000.
                val totalJumlah = items.filterNot { item -> item.isDeleted }.sumOf { item -> item.jumlah ?: 0.0 }
                state.copy(
                    isLoading = false,
                    historyList = items, totalSum = totalJumlah, totalPages = it.totalPages, totalCount = it.totalCount
                )
            } ?: state.copy(
                isLoading = false,
                toastMessage = "Gagal memuat histori", toastLevel = ToastLevel.Danger
            )
        }
    }

    /**
     * With a null `HakAkses` or no "Editing" permission, the action is stored and the auth dialog
     * loader is launched. Only one action is held, so a second call replaces the first.
     */
    fun checkAuthorization(action: () -> Unit) {
        val ha = sessionManager.getCurrentHakAkses()
        if (ha?.hasPermission("Editing") == true) {
            action()
        } else {
            pendingAuthAction = action
            scope.launch(block = BiayaOperasionalAuthDialogLoader(this))
        }
    }

    fun onAuthUserSelected(user: UserEntity) {
        state = state.copy(
            authState = state.authState.copy(
                selectedAuthUser = user
            )
        )
    }

    fun onAuthPasswordChange(value: String) {
        state = state.copy(
            authState = state.authState.copy(
                authPasswordInput = value
            )
        )
    }

    fun closeAuth() {
        state = state.copy(
            authState = state.authState.copy(
                showAuthDialog = false
            )
        )
        pendingAuthAction = null
    }

    /**
     * Does nothing when no user is selected. On a match, the action is read before the field is
     * cleared and runs after the dialog is closed. A wrong password sets an error and leaves the
     * action pending for another try.
     */
    fun confirmAuth() {
        state.authState.selectedAuthUser?.let {
            if (it.password == state.authState.authPasswordInput) {
                val action = pendingAuthAction
                state = state.copy(
                    authState = state.authState.copy(
                        showAuthDialog = false
                    )
                )
                pendingAuthAction = null
                action?.invoke()
            } else {
                state = state.copy(
                    authState = state.authState.copy(
                        errorMessage = "Password salah"
                    )
                )
            }
        }
    }

    fun onSearchTermChange(value: String) {
        state = state.copy(searchTerm = value)
    }

    /**
     * Pages below 1 become 1; for example, 0 or -3 load page 1. No upper bound is applied here.
     */
    fun onPageChange(page: Int) {
        state = state.copy(currentPage = page.coerceAtLeast(1))
        loadHistory()
    }

    /**
     * Non-positive sizes and the current size are ignored. Otherwise it returns to page 1, since
     * the old page number may not exist at the new size.
     */
    fun onPageSizeChange(size: Int) {
        if (size > 0 && size != state.historyPageSize) {
            state = state.copy(historyPageSize = size, currentPage = 1)
            loadHistory()
        }
    }

    fun onDateFilterChange(filter: String) {
        state = state.copy(historyDateFilter = filter, currentPage = 1)
        loadHistory()
    }

    /**
     * The date is stored and the page reset under any filter, but history only reloads while the
     * "Custom" filter is active.
     */
    fun onStartDateChange(date: String) {
        state = state.copy(historyStartDate = date, currentPage = 1)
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
            currentPage = 1
        )
        if (state.historyDateFilter == "Custom") loadHistory()
    }

    /**
     * Reloads only when the panel opens, not when it closes.
     */
    fun toggleHistory() {
        state = state.copy(
            showHistory = !state.showHistory
        )
        if (state.showHistory) loadHistory()
    }

    fun onTampilkanYangDihapusChange(tampilkan: Boolean) {
        state = state.copy(
            tampilkanYangDihapus = tampilkan,
            currentPage = 1
        )
        loadHistory()
    }

    /**
     * The deletion goes through `localBiayaRepository`, the same repository `loadHistory` reads
     * from. The state update and reload run only after that call returns. This whole block runs
     * either at once or later from `confirmAuth`.
     */
    fun deleteHistory(item: BiayaOperasionalModel) {
        checkAuthorization {
            state = state.copy(isSaving = true)
            scope.launch {
                localBiayaRepository.softDeleteTransactionById(item.id)
                withContext(Dispatchers.Main) {
                    state = state.copy(isSaving = false, toastMessage = "Data dihapus", toastLevel = ToastLevel.Success)
                    loadHistory()
                }
            }
        }
    }

    /**
     * Mirrors `deleteHistory`, including the authorization path, but restores the row instead.
     */
    fun undeleteHistory(item: BiayaOperasionalModel) {
        checkAuthorization {
            state = state.copy(isSaving = true)
            scope.launch {
                localBiayaRepository.undeleteTransaction(item.id)
                withContext(Dispatchers.Main) {
                    state = state.copy(isSaving = false, toastMessage = "Data diaktifkan kembali", toastLevel = ToastLevel.Success)
                    loadHistory()
                }
            }
        }
    }

    fun updateFocusTarget(target: BiayaOperasionalState.FocusTarget?) {
        state = state.copy(focusTarget = target)
    }

    /**
     * Only the message is cleared. `toastLevel` keeps its last value until the next toast sets it.
     */
    fun consumeToast() {
        state = state.copy(
            toastMessage = null
        )
    }
}
