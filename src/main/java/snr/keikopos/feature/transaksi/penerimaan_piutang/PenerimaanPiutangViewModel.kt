/*
 * Holds the state of the customer-debt receipt screen and runs every action on it: picking a
 * customer and an unpaid sales note, entering the amount and payment method, saving, and browsing,
 * deleting and restoring past receipts. Input handlers replace state with an updated copy, and the
 * derived figures (final balance, remainder on the note) are recomputed right after the amount or
 * their starting figure changes. Saving, deleting and restoring are handed to task objects
 * launched on this class's scope, which receive the view model itself. Delete and restore pass
 * through an authorization guard that either runs the action at once or parks it until a
 * supervisor's password is confirmed.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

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
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.shared.petaFakturPiutang
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.PiutangRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.polaLikeKata
import snr.keikopos.util.resolveDateRange

/** Receipts of customer debt: the counterpart of PembayaranHutangViewModel for customers and sales notes. */
class PenerimaanPiutangViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    internal val sessionManager: SessionManager
) {
    /**
     * Coroutines run on the main dispatcher, so they can write state directly. The SupervisorJob
     * stops one failed child from cancelling the scope and its other jobs.
     */
    internal val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Compose state: each assignment of a new copy notifies the readers. The setter is internal,
     * so other code in this module can replace the state as well.
     */
    var state by mutableStateOf(PenerimaanPiutangState())
        internal set

    /**
     * Both repositories are fetched from the switcher on every access instead of being cached.
     * Unpaid notes and history read the local one.
     */
    private val localPiutangRepository: PiutangRepository get() = repositorySwitcher.getLocalPiutangRepository()
    internal val piutangRepository: PiutangRepository get() = repositorySwitcher.getPiutangRepository()

    /**
     * At most one guarded action waits here; a newer request overwrites it, and closeAuth or a
     * successful confirmAuth clears it.
     */
    private var pendingAuthAction: (() -> Unit)? = null

    // Bank Options for Dropdown
    var availableBanks by mutableStateOf<List<String>>(emptyList())
        private set

    init {
        newTransaction()
        loadBankList()
    }

    /**
     * Resets only the draft, the customer, the note and the balances. The payment method, the BG
     * fields, the history filters and any toast keep their values.
     */
    fun newTransaction() {
        scope.launch {
            state = state.copy(
                piutangTrx = PiutangModel(
                    id = UUID.randomUUID().toString(),
                    noTrx = IdGenerator.generateTrxNo(TransactionType.PIUTANG),
                    tanggal = DateTimeUtils.getCurrentDateTimeString(),
                    bayar = 0.0,
                    tunai = 0.0,
                    nonTunai = 0.0,
                    userId = sessionManager.getUserId()
                ),
                selectedCustomer = null,
                selectedFaktur = null,
                listFaktur = emptyList(),
                isMemuatFaktur = false,
                saldoAwal = 0.0,
                saldoAkhir = 0.0,
                sisaFakturAwal = 0.0,
                sisaFakturAkhir = 0.0
            )
        }
    }

    /**
     * saldoAwal is set before hitungSaldo runs, so the final balance uses the new customer: a
     * saldo of 500000 with an amount of 0 gives saldoAkhir 500000, and a null saldo counts as 0.
     */
    fun onCustomerSelected(customer: CustomerModel) {
        state = state.copy(
            selectedCustomer = customer,
            piutangTrx = state.piutangTrx.copy(customer = customer.kode, namaCustomer = customer.nama),
            saldoAwal = customer.saldo ?: 0.0,
            focusTarget = PenerimaanPiutangState.FocusTarget.FAKTUR
        )
        hitungSaldo()
        loadFakturCustomer(customer.kode)
    }

    /** A scanned customer code: the customer with that code is selected; an unknown code says so. */
    fun onCustomerKodeScan(kode: String) {
        // The trimmed code is used both for the lookup and in the not-found message.
        scope.launch {
            val customer = repositorySwitcher.getCustomerRepository().getByKode(kode.trim())
            if (customer != null) {
                onCustomerSelected(customer)
            } else {
                state = state.copy(toastMessage = "Customer dengan kode \"${kode.trim()}\" tidak ditemukan", toastLevel = ToastLevel.Warning)
            }
        }
    }

    /**
     * If loading fails with any exception, the error is logged, the list is emptied, the loading
     * flag is cleared and a danger toast is shown.
     */
    private fun loadFakturCustomer(kode: String) {
        scope.launch {
            state = state.copy(isMemuatFaktur = true)
            try {
                state = state.copy(listFaktur = localPiutangRepository.getUnpaidInvoices(kode), isMemuatFaktur = false)
            } catch (e: Exception) {
                AppErrorLog.lapor("UI", "loadFakturCustomer", "Gagal memuat faktur customer $kode: ${e.message}", e::class.simpleName)
                state = state.copy(
                    listFaktur = emptyList(),
                    isMemuatFaktur = false,
                    toastMessage = "Gagal memuat daftar faktur: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

    /**
     * A null note clears jualId and sets sisaFakturAwal to 0, and it leaves the amount unchanged.
     * A note with 150000 left fills bayar with 150000, which gives sisaFakturAkhir 0.
     */
    fun onFakturSelected(faktur: JualHeadModel?) {
        state = state.copy(
            selectedFaktur = faktur,
            piutangTrx = state.piutangTrx.copy(jualId = faktur?.id),
            sisaFakturAwal = faktur?.sisaFaktur ?: 0.0,
            focusTarget = PenerimaanPiutangState.FocusTarget.JUMLAH
        )
        hitungSisaFaktur()
        // Auto-fill the amount with the remaining invoice balance
        if (faktur != null) {
            onJumlahChange(faktur.sisaFaktur ?: 0.0)
        }
    }

    /**
     * With method "transfer", 200000 gives tunai 0 and nonTunai 200000; with a null method or
     * "tunai" it gives tunai 200000 and nonTunai 0.
     */
    fun onJumlahChange(jumlah: Double) {
        // Only a cash receipt is cash; non-tunai and BG go wholly to the non-cash part.
        val tunai = if (state.metodeBayar == null || state.metodeBayar == "tunai") jumlah else 0.0
        state = state.copy(piutangTrx = state.piutangTrx.copy(bayar = jumlah, tunai = tunai, nonTunai = jumlah - tunai))
        hitungSaldo()
        hitungSisaFaktur()
    }

    private fun hitungSaldo() {
        state = state.copy(saldoAkhir = state.saldoAwal - (state.piutangTrx.bayar ?: 0.0))
    }

    private fun hitungSisaFaktur() {
        state = state.copy(sisaFakturAkhir = state.sisaFakturAwal - (state.piutangTrx.bayar ?: 0.0))
    }

    /**
     * "B01 - BANK A" stores "B01", which matches the shape loadBankList builds; text without " - "
     * is kept whole after trimming.
     */
    fun onBankChange(bank: String) {
        // Extract ID from "ID - Name"
        state = state.copy(piutangTrx = state.piutangTrx.copy(bank = bank.substringBefore(" - ").trim()))
    }

    /**
     * isCardPayment is true only for "non_tunai". Re-running onJumlahChange splits the current
     * amount again between cash and non-cash under the new method.
     */
    fun onMetodeBayarChange(key: String) {
        state = state.copy(isCardPayment = (key == "non_tunai"), metodeBayar = key)
        onJumlahChange(state.piutangTrx.bayar ?: 0.0)
    }

    fun onNoBGChange(value: String) {
        state = state.copy(noBG = value)
    }

    fun onTglBGChange(value: String) {
        state = state.copy(tglBG = value)
    }

    fun onJatuhTempoBGChange(value: String) {
        state = state.copy(jatuhTempoBG = value)
    }

    fun onBankBGChange(value: String) {
        state = state.copy(bankBG = value)
    }

    /**
     * Takes the first emission of each chart-of-accounts flow in turn: the ids of groups with
     * categoryId 1, then the headers in those groups whose name contains "BANK" in any case, then
     * the accounts under those headers. On failure the error is logged and availableBanks keeps
     * its previous value.
     */
    private fun loadBankList() {
        scope.launch {
            try {
                val coaRepo = repositorySwitcher.getCoARepository()
                val aktivaGroupIds = coaRepo.getAllGroups().first().filter { it.categoryId == 1 }.map { it.id }.toSet()
                val bankHeaderIds = coaRepo.getAllHeaders().first()
                    .filter { it.groupId in aktivaGroupIds && it.nama.contains("BANK", ignoreCase = true) }
                    .map { it.id }.toSet()
                availableBanks = coaRepo.getAllAkun().first().filter { it.headerId in bankHeaderIds }.map { "${it.kodeAkun} - ${it.nama}" }
            } catch (e: Exception) {
                AppErrorLog.lapor("UI", "loadBankList", "Error loading banks: ${e.message}", e::class.simpleName)
            }
        }
    }

    fun onKeteranganChange(ket: String) {
        state = state.copy(piutangTrx = state.piutangTrx.copy(keterangan = ket))
    }

    /**
     * The checks run in order. The first one that fails shows a warning toast and returns before
     * isSaving is set.
     */
    fun saveTransaction() {
        val trx = state.piutangTrx
        if (trx.customer.isNullOrBlank()) {
            state = state.copy(toastMessage = "Pilih Customer terlebih dahulu", toastLevel = ToastLevel.Warning)
            return
        }
        if ((trx.bayar ?: 0.0) <= 0.0) {
            state = state.copy(toastMessage = "Nominal bayar harus lebih besar dari 0", toastLevel = ToastLevel.Warning)
            return
        }
        // The limit is the note's remainder when a note is selected, otherwise the customer's
        // starting balance. With saldoAwal 300000 and no note, 350000 is refused and 300000
        // passes.
        val maxPayable = if (state.selectedFaktur != null) state.sisaFakturAwal else state.saldoAwal
        if ((trx.bayar ?: 0.0) > maxPayable) {
            state = state.copy(toastMessage = "Nominal bayar melebihi saldo!", toastLevel = ToastLevel.Warning)
            return
        }

        state = state.copy(isSaving = true)
        val now = DateTimeUtils.getCurrentDateTimeString()
        // The date is reset to the moment of saving. The method and the BG fields live in state
        // apart from the draft and are copied into the record only here; the task gets this same
        // timestamp.
        val finalTrx = trx.copy(
            tanggal = now,
            metodeBayar = state.metodeBayar,
            noBG = state.noBG,
            tglBG = state.tglBG,
            jatuhTempoBG = state.jatuhTempoBG,
            bankBG = state.bankBG
        )
        scope.launch(block = PenerimaanPiutangSaveTask(state.selectedFaktur?.id, trx.customer, this, finalTrx, now))
    }

    fun loadHistory() {
        state = state.copy(isLoading = true)
        scope.launch {
            val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
            val range = resolveDateRange(mapLabelToDateFilter(state.historyDateFilter), today, state.historyStartDate, state.historyEndDate)
            // A blank search term sends an empty pattern.
            val pattern = if (state.searchTerm.isBlank()) "" else polaLikeKata(state.searchTerm)
            val paged = localPiutangRepository.getRecentPiutang(
                state.currentPage,
                state.historyPageSize,
                pattern,
                range.from,
                range.to,
                state.tampilkanYangDihapus
            )
            val items = paged.items
            // Note heads are fetched once for the distinct non-null jualIds of this page. If that
            // fails, the error is logged and an empty map is used, so the list still shows without
            // note details.
            val fakturMap = try {
                petaFakturPiutang(items, repositorySwitcher.getJualRepository().getHeadsByIds(items.mapNotNull { it.jualId }.distinct()))
            } catch (e: Exception) {
                AppErrorLog.lapor("UI", "loadHistoryPiutangFaktur", "Gagal memuat faktur penjualan: ${e.message}", e::class.simpleName)
                emptyMap()
            }
            // totalSum adds only the non-deleted rows of the loaded page: live 100000 plus deleted
            // 50000 gives 100000.
            state = state.copy(
                isLoading = false,
                historyList = items,
                historyFaktur = fakturMap,
                totalSum = items.filter { !it.isDeleted }.sumOf { it.bayar ?: 0.0 },
                totalCount = paged.totalCount,
                totalPages = paged.totalPages
            )
        }
    }

    // ── Auth Guard ────────────────────────────────────────────────────────────
    /** Editing → the action runs at once; otherwise it waits for a supervisor's password. */
    private fun checkAuthorization(action: () -> Unit) {
        // With the Editing permission, the action runs synchronously here. With no access record
        // or without the permission, the action is parked and the dialog is prepared in a
        // coroutine.
        val hak = sessionManager.getCurrentHakAkses()
        if (hak != null && hak.hasPermission("Editing")) {
            action()
        } else {
            pendingAuthAction = action
            scope.launch {
                // The candidates are users whose level belongs to any access record that grants
                // Editing; a null user level is compared as an empty string. The first candidate
                // is preselected.
                val authorized = repositorySwitcher.getHakAksesRepository().getAllHakAkses().filter { it.hasPermission("Editing") }.map { it.level }
                val authUsers = repositorySwitcher.getUserRepository().getAllUsers().filter { (it.level ?: "") in authorized }
                state = state.copy(
                    authState = state.authState.copy(
                        showAuthDialog = true,
                        allUserList = authUsers,
                        selectedAuthUser = authUsers.firstOrNull(),
                        authPasswordInput = "",
                        errorMessage = null
                    )
                )
            }
        }
    }

    fun onAuthUserSelected(user: UserEntity) {
        state = state.copy(authState = state.authState.copy(selectedAuthUser = user))
    }

    fun onAuthPasswordChange(value: String) {
        state = state.copy(authState = state.authState.copy(authPasswordInput = value))
    }

    fun closeAuth() {
        state = state.copy(authState = state.authState.copy(showAuthDialog = false))
        pendingAuthAction = null
    }

    /**
     * Does nothing when no user is selected. On a match, the pending slot is cleared before the
     * action runs, so a guarded request made by the action itself is not wiped. A wrong password
     * leaves the dialog open and the action pending.
     */
    fun confirmAuth() {
        val selected = state.authState.selectedAuthUser ?: return
        if (selected.password == state.authState.authPasswordInput) {
            val action = pendingAuthAction
            state = state.copy(authState = state.authState.copy(showAuthDialog = false))
            pendingAuthAction = null
            action?.invoke()
        } else {
            state = state.copy(authState = state.authState.copy(errorMessage = "Password salah"))
        }
    }

    /**
     * Only stores the term; no reload happens here.
     */
    fun onSearchTermChange(value: String) {
        state = state.copy(searchTerm = value)
    }

    /**
     * Goes back to page 1, because the old page number may lie past the end of the new result.
     */
    fun onDateFilterChange(filter: String) {
        state = state.copy(historyDateFilter = filter, currentPage = 1)
        loadHistory()
    }

    /**
     * The dates are stored in any case, but they reload the history only while the filter is
     * "Custom".
     */
    fun applyCustomDateRange(start: String, end: String) {
        state = state.copy(historyStartDate = start, historyEndDate = end, currentPage = 1)
        if (state.historyDateFilter == "Custom") loadHistory()
    }

    /**
     * Pages below 1 are raised to 1; no upper bound is applied here.
     */
    fun onPageChange(page: Int) {
        state = state.copy(currentPage = page.coerceAtLeast(1))
        loadHistory()
    }

    /**
     * A size of zero or less, or the current size, is ignored and causes no reload.
     */
    fun onPageSizeChange(size: Int) {
        if (size > 0 && size != state.historyPageSize) {
            state = state.copy(historyPageSize = size, currentPage = 1)
            loadHistory()
        }
    }

    fun onTampilkanYangDihapusChange(tampilkan: Boolean) {
        state = state.copy(tampilkanYangDihapus = tampilkan, currentPage = 1)
        loadHistory()
    }

    /**
     * isSaving is set and the task is launched only once the guard lets the action run, either at
     * once or after confirmAuth.
     */
    fun deleteHistory(item: PiutangModel) {
        checkAuthorization {
            state = state.copy(isSaving = true)
            scope.launch(block = PenerimaanPiutangDeleteTask(this, item))
        }
    }

    fun undeleteHistory(item: PiutangModel) {
        checkAuthorization {
            state = state.copy(isSaving = true)
            scope.launch(block = PenerimaanPiutangUndeleteTask(this, item))
        }
    }

    fun updateFocusTarget(target: PenerimaanPiutangState.FocusTarget?) {
        state = state.copy(focusTarget = target)
    }

    /**
     * Clears only the message; toastLevel keeps its last value.
     */
    fun consumeToast() {
        state = state.copy(toastMessage = null)
    }
}
