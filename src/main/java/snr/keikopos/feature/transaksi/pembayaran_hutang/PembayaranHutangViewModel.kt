/*
 * Drives a supplier-debt payment screen. It builds a fresh HutangModel payment and fills it from
 * the chosen supplier and, optionally, one unpaid purchase invoice. It then splits the paid amount
 * into cash and non-cash parts and recomputes the supplier's remaining balance and the invoice
 * remainder after every edit. All form and history data sit in one immutable state object that
 * each handler replaces through copy, so every step reads the state left by the one before.
 * Saving, deleting and restoring run as separate task objects launched in this class's own scope,
 * and delete and restore first pass an authorization guard that can hold the action until a
 * password is confirmed.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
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
import snr.keikopos.feature.shared.petaFakturHutang
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.BeliRepository
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.HutangRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.UserRepository
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.polaLikeKata
import snr.keikopos.util.resolveDateRange

/**
 * initialNoTrx is used only when initialSupplier is non-null, because it is looked up among that
 * supplier's unpaid invoices.
 */
class PembayaranHutangViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    internal val sessionManager: SessionManager,
    initialNoTrx: String? = null,
    initialSupplier: String? = null
) : ViewModel() {
    /**
     * SupervisorJob keeps one failing launched job from cancelling the others, and the Main
     * dispatcher keeps every state write on the main thread.
     */
    private val viewModelScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Exposes the same scope to other code in the module, so work started there shares this
     * dispatcher and supervisor.
     */
    internal val scope get() = viewModelScope

    /**
     * Every assignment of a new copy is a Compose state change. The internal setter lets other
     * classes in the module write results back.
     */
    var state by mutableStateOf(PembayaranHutangState())
        internal set

    /**
     * These are getters, not cached fields, so each access asks the switcher again. Invoice
     * lookups and history always go through the local repository, whatever the switcher currently
     * returns for hutangRepository.
     */
    private val localHutangRepository: HutangRepository get() = repositorySwitcher.getLocalHutangRepository()
    internal val hutangRepository: HutangRepository get() = repositorySwitcher.getHutangRepository()
    private val beliRepository: BeliRepository get() = repositorySwitcher.getBeliRepository()
    private val userRepository: UserRepository get() = repositorySwitcher.getUserRepository()
    private val hakAksesRepository: HakAksesRepository get() = repositorySwitcher.getHakAksesRepository()

    /**
     * Holds the delete or restore action that is waiting for a password. Both closeAuth and
     * confirmAuth clear it.
     */
    private var pendingAuthAction: (() -> Unit)? = null

    // Bank Options for Dropdown
    var availableBanks by mutableStateOf<List<String>>(emptyList())
        private set

    /**
     * newTransaction is launched before pilihAwal. Its reset of the supplier and invoice fields is
     * therefore queued ahead of the preset instead of wiping it afterwards.
     */
    init {
        newTransaction()
        loadBankList()
        if (initialSupplier != null) pilihAwal(initialSupplier, initialNoTrx)
    }

    // Opened for one supplier (and one of its purchase notes, by number): preset the form to them.
    private fun pilihAwal(kodeSupplier: String, noTrxFaktur: String?) {
        viewModelScope.launch {
            // An unknown supplier code ends the preset silently, leaving a blank form.
            val supplier = repositorySwitcher.getSupplierRepository().getByKode(kodeSupplier) ?: return@launch
            onSupplierSelected(supplier)
            // If noTrxFaktur is null or matches none of the unpaid invoices, only the supplier
            // stays selected.
            localHutangRepository.getUnpaidInvoices(supplier.kode).firstOrNull { it.noTrx == noTrxFaktur }?.let { onFakturSelected(it) }
        }
    }

    /**
     * Gives the payment a new UUID and transaction number and zeroes all amounts and balances.
     * Fields not listed here, such as metodeBayar, isCardPayment and the BG fields, keep their
     * current values.
     */
    fun newTransaction() {
        viewModelScope.launch {
            val newId = UUID.randomUUID().toString()
            val newTrxNo = IdGenerator.generateTrxNo(TransactionType.HUTANG)
            val now = DateTimeUtils.getCurrentDateTimeString()
            
            state = state.copy(
                hutangTrx = HutangModel(
                    id = newId,
                    noTrx = newTrxNo,
                    tanggal = now,
                    bayar = 0.0,
                    tunai = 0.0,
                    nonTunai = 0.0,
                    userId = sessionManager.getUserId()
                ),
                selectedSupplier = null,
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

    fun onSupplierSelected(supplier: SupplierModel) {
        // A supplier with a null saldo is treated as owing 0. The focus target moves the cursor on
        // to the invoice picker.
        state = state.copy(
            selectedSupplier = supplier,
            hutangTrx = state.hutangTrx.copy(
                supplier = supplier.kode,
                namaSupplier = supplier.nama
            ),
            saldoAwal = supplier.saldo ?: 0.0,
            // Reset focus: Focus on 'Faktur Lama' (Reference) next
            focusTarget = PembayaranHutangState.FocusTarget.FAKTUR
        )
        // Recomputed with the amount already typed. For example, saldo 500,000 with bayar 0 gives
        // saldoAkhir 500,000.
        hitungSaldo()
        // Runs asynchronously, so listFaktur still holds the old list until the fetch finishes.
        loadFakturSupplier(supplier.kode)
    }

    private fun loadFakturSupplier(kode: String) {
        viewModelScope.launch {
            // The flag is set inside the coroutine, so the UI can show loading while
            // getUnpaidInvoices runs.
            state = state.copy(isMemuatFaktur = true)
            try {
                val fakturs = localHutangRepository.getUnpaidInvoices(kode)
                state = state.copy(
                    listFaktur = fakturs,
                    isMemuatFaktur = false
                )
            } catch (e: Exception) {
                println("Gagal memuat faktur supplier $kode: ${e.message}")
                AppErrorLog.lapor(
                    "UI",
                    "loadFakturSupplier",
                    "Gagal memuat faktur supplier $kode: ${e.message}",
                    e::class.simpleName
                )
                // On failure the list is emptied, so invoices of a previously chosen supplier are
                // not left on screen.
                state = state.copy(
                    listFaktur = emptyList(),
                    isMemuatFaktur = false,
                    toastMessage = "Gagal memuat daftar faktur: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

    fun onFakturSelected(faktur: BeliHeadModel?) {
        // Passing null clears the invoice and sets sisaFakturAwal to 0 but keeps the typed amount.
        state = state.copy(
            selectedFaktur = faktur,
            hutangTrx = state.hutangTrx.copy(beliId = faktur?.id),
            sisaFakturAwal = faktur?.sisaFaktur ?: 0.0,
            // Reset focus: Focus on 'Nominal BAYAR' next
            focusTarget = PembayaranHutangState.FocusTarget.JUMLAH
        )
        hitungSisaFaktur()
        // Auto-fill the amount with the remaining invoice balance
        if (faktur != null) {
            // Prefills the full remainder. For example, sisaFaktur 750,000 with no non-cash part
            // gives bayar 750,000, tunai 750,000 and sisaFakturAkhir 0.
            onJumlahChange(faktur.sisaFaktur ?: 0.0)
        }
    }

    fun onJumlahChange(jumlah: Double) {
        // Total Bayar - Non Tunai = Tunai; in card mode the whole amount is Non-Tunai (as
        // toggleCardPayment moves it), otherwise the non-cash part stays as it is.
        val nonTunai = if (state.isCardPayment) jumlah else state.hutangTrx.nonTunai ?: 0.0
        // Cash is whatever the non-cash part leaves. For example, 1,000,000 with 300,000 non-cash
        // gives tunai 700,000, and 200,000 against 300,000 clamps tunai to 0.
        val newCash = (jumlah - nonTunai).coerceAtLeast(0.0)
        
        state = state.copy(
            hutangTrx = state.hutangTrx.copy(
                bayar = jumlah,
                tunai = newCash,
                nonTunai = nonTunai
            )
        )
        hitungSaldo()
        hitungSisaFaktur()
    }

    /**
     * Leaves bayar fixed and moves only the split between the two parts.
     */
    fun onNonTunaiChange(nonTunai: Double) {
        val total = state.hutangTrx.bayar ?: 0.0
        // For example, bayar 500,000 with nonTunai 120,000 gives tunai 380,000, and a nonTunai
        // above bayar gives tunai 0.
        val newCash = (total - nonTunai).coerceAtLeast(0.0)
        
        state = state.copy(
            hutangTrx = state.hutangTrx.copy(
                nonTunai = nonTunai,
                tunai = newCash
            )
        )
        hitungSaldo()
        hitungSisaFaktur()
    }

    private fun hitungSaldo() {
        val bayar = state.hutangTrx.bayar ?: 0.0
        // This can go negative. For example, saldoAwal 400,000 and bayar 450,000 give -50,000,
        // which saveTransaction later rejects.
        val akhir = state.saldoAwal - bayar
        state = state.copy(saldoAkhir = akhir)
    }

    private fun hitungSisaFaktur() {
        val bayar = state.hutangTrx.bayar ?: 0.0
        // This always subtracts the full bayar. With no invoice selected, sisaFakturAwal is 0, so
        // the result is simply minus bayar.
        val akhir = state.sisaFakturAwal - bayar
        state = state.copy(sisaFakturAkhir = akhir)
    }

    fun onBankChange(bank: String) {
        // Extract ID from "ID - Name"
        val id = bank.substringBefore(" - ").trim()
        state = state.copy(
            hutangTrx = state.hutangTrx.copy(bank = id)
        )
    }

    fun onMetodeBayarChange(key: String) {
        // Update flag and metodeBayar in state
        state = state.copy(
            isCardPayment = (key == "non_tunai"),
            metodeBayar = key
        )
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
     * Both branches work from the amount already set, so toggling never changes bayar or the
     * balances, only the split.
     */
    fun toggleCardPayment(enabled: Boolean) {
        state = state.copy(isCardPayment = enabled)
        // Card payment moves the whole amount to Non-Tunai; otherwise it all goes back to cash.
        val total = state.hutangTrx.bayar ?: 0.0
        if (enabled) {
             // For example, bayar 600,000 becomes tunai 0 and nonTunai 600,000.
             state = state.copy(
                 hutangTrx = state.hutangTrx.copy(
                     tunai = 0.0,
                     nonTunai = total
                 )
             )
        } else {
             // Leaving card mode also drops the chosen bank, since no non-cash part remains.
             state = state.copy(
                 hutangTrx = state.hutangTrx.copy(
                     tunai = total,
                     nonTunai = 0.0,
                     bank = null
                 )
             )
        }
        hitungSaldo()
        hitungSisaFaktur()
    }

    /**
     * Narrows the chart of accounts in three steps: groups with categoryId 1, then their headers
     * whose name contains BANK in any case, then the accounts under those headers. first() takes
     * one snapshot of each flow, so later account changes do not update the list.
     */
    private fun loadBankList() {
        viewModelScope.launch {
            try {
                val coaRepo = repositorySwitcher.getCoARepository()
                
                // 1. Groups with categoryId = 1
                 val aktivaGroupIds = coaRepo.getAllGroups().first()
                    .filter { it.categoryId == 1 }
                    .map { it.id }
                    .toSet()
                
                // 2. Get Header ID for 'BANK' within those groups
                val headers = coaRepo.getAllHeaders().first()
                val bankHeaderIds = headers.filter { 
                    it.groupId in aktivaGroupIds && it.nama.contains("BANK", ignoreCase = true) 
                }.map { it.id }.toSet()
                
                // 3. Fetch Accounts in those headers
                val accounts = coaRepo.getAllAkun().first()
                val bankAccounts = accounts.filter { it.headerId in bankHeaderIds }
                
                // This "kode - nama" format is the one onBankChange splits back into the account
                // code.
                availableBanks = bankAccounts.map { "${it.kodeAkun} - ${it.nama}" }
            } catch (e: Exception) {
                // On failure availableBanks keeps its previous value, which is empty at start.
                println("Error loading banks: ${e.message}")
                AppErrorLog.lapor(
                    "UI",
                    "loadBankList",
                    "Error loading banks: ${e.message}",
                    e::class.simpleName
                )
            }
        }
    }

    fun onKeteranganChange(ket: String) {
        state = state.copy(
            hutangTrx = state.hutangTrx.copy(keterangan = ket)
        )
    }

    fun saveTransaction() {
        val trx = state.hutangTrx
        // Checks run in order and stop at the first failure, each leaving a warning toast and
        // launching nothing.
        if (trx.supplier.isNullOrBlank()) {
            state = state.copy(toastMessage = "Pilih Supplier terlebih dahulu", toastLevel = ToastLevel.Warning)
            return
        }
        if ((trx.bayar ?: 0.0) <= 0.0) {
            state = state.copy(toastMessage = "Nominal bayar harus lebih besar dari 0", toastLevel = ToastLevel.Warning)
            return
        }

        // The limit is the invoice remainder when an invoice is chosen, otherwise the supplier
        // balance. For example, a remainder of 750,000 rejects 800,000 even if the supplier owes
        // more, while an equal amount passes.
        val maxPayable = if (state.selectedFaktur != null) state.sisaFakturAwal else state.saldoAwal
        if ((trx.bayar ?: 0.0) > maxPayable) {
            state = state.copy(toastMessage = "Nominal bayar melebihi saldo!", toastLevel = ToastLevel.Warning)
            return
        }

        state = state.copy(isSaving = true)
        // The date is stamped again at save time, replacing the one set by newTransaction.
        val now = DateTimeUtils.getCurrentDateTimeString()
        
        val finalTrx = trx.copy(
            tanggal = now,
            metodeBayar = state.metodeBayar,
            noBG = state.noBG,
            tglBG = state.tglBG,
            jatuhTempoBG = state.jatuhTempoBG,
            bankBG = state.bankBG
        )

        // These values and finalTrx are captured before the launch, so edits made while saving do
        // not reach the task.
        val targetFaktur = state.selectedFaktur
        val fakturId = targetFaktur?.id
        val supplierKode = trx.supplier

        // The task object itself is the coroutine body.
        viewModelScope.launch(block = PembayaranHutangSaveTask(fakturId, supplierKode, this@PembayaranHutangViewModel, finalTrx, now))
    }

    fun loadHistory() {
        // Set before launching, so the loading indicator appears at once.
        state = state.copy(isLoading = true)
        viewModelScope.launch {
            // Today's date in the device's time zone is the reference for relative filters.
            val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
            val dateFilter = mapLabelToDateFilter(state.historyDateFilter)
            val resolved = resolveDateRange(dateFilter, now, state.historyStartDate, state.historyEndDate)
            val startDate = resolved.from
            val endDate = resolved.to
            val pattern = if (state.searchTerm.isBlank()) "" else polaLikeKata(state.searchTerm)
            val paged = localHutangRepository.getRecentHutang(
                state.currentPage,
                state.historyPageSize,
                pattern,
                startDate,
                endDate,
                state.tampilkanYangDihapus
            )
            // A null page means the query failed. The current list is kept and only the loading
            // flag and a toast change.
            if (paged == null) {
                state = state.copy(isLoading = false, toastMessage = "Gagal memuat histori", toastLevel = ToastLevel.Danger)
                return@launch
            }
            val items = paged.items ?: emptyList()
            // An invoice lookup failure does not fail the history load. The rows are still shown,
            // just without invoice details.
            val fakturMap = try {
                // Each purchase id is requested once, even when several payments point to the same
                // invoice.
                val heads = beliRepository.getHeadsByIds(items.mapNotNull { it.beliId }.distinct())
                petaFakturHutang(items, heads)
            } catch (e: Exception) {
                println("Gagal memuat faktur pembelian untuk riwayat hutang: ${e.message}")
                AppErrorLog.lapor(
                    "UI",
                    "loadHistoryHutangFaktur",
                    "Gagal memuat faktur pembelian: ${e.message}",
                    e::class.simpleName
                )
                emptyMap()
            }
            // Deleted rows are left out of the sum, which covers only the current page. For
            // example, 100,000, 50,000 (deleted) and 30,000 give 130,000.
            val totalAktif = items.filter { !it.isDeleted }.sumOf { it.bayar ?: 0.0 }
            state = state.copy(
                isLoading = false,
                historyList = items,
                historyFaktur = fakturMap,
                totalSum = totalAktif,
                totalCount = paged.totalCount,
                totalPages = paged.totalPages
            )
        }
    }

    // ── Auth Guard ────────────────────────────────────────────────────────────
    /**
     * Cek apakah action bisa dieksekusi langsung atau harus lewat garda auth.
     * Editing → langsung. Lainnya → tampilkan dialog otorisasi.
     */
    fun checkAuthorization(action: () -> Unit) {
        // A user whose own access level has Editing runs the action at once, with no dialog.
        val hak = sessionManager.getCurrentHakAkses()
        if (hak != null && hak.hasPermission("Editing")) {
            action()
        } else {
            pendingAuthAction = action
            viewModelScope.launch {
                val allUsers = userRepository.getAllUsers()
                val allHak = hakAksesRepository.getAllHakAkses()
                // Collects the levels that carry Editing and offers only users on those levels. A
                // user with a null level is matched as an empty level.
                val authorized = allHak.filter { it.hasPermission("Editing") }.map { it.level }
                val authUsers = allUsers.filter { (it.level ?: "") in authorized }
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

    /**
     * Dropping the action here means a cancelled dialog can never run it later.
     */
    fun closeAuth() {
        state = state.copy(authState = state.authState.copy(showAuthDialog = false))
        pendingAuthAction = null
    }

    fun confirmAuth() {
        // With no user selected, confirming does nothing and the dialog stays open.
        val selected = state.authState.selectedAuthUser ?: return
        // The typed text is compared directly with the user's stored password field.
        if (selected.password == state.authState.authPasswordInput) {
            // The action is taken and cleared before it runs, so it runs at most once, after the
            // dialog is hidden.
            val action = pendingAuthAction
            state = state.copy(authState = state.authState.copy(showAuthDialog = false))
            pendingAuthAction = null
            action?.invoke()
        } else {
            state = state.copy(authState = state.authState.copy(errorMessage = "Password salah"))
        }
    }

    fun onSearchTermChange(value: String) {
        // Changing the search text does not reload. The new term takes effect on the next
        // loadHistory.
        state = state.copy(searchTerm = value)
    }

    fun onDateFilterChange(filter: String) {
        // Jumps back to page 1, because a new filter can leave fewer pages than the current one.
        state = state.copy(historyDateFilter = filter, currentPage = 1)
        loadHistory()
    }

    fun onStartDateChange(date: String) {
        state = state.copy(historyStartDate = date, currentPage = 1)
        // Date edits reload only under the "Custom" filter. Other filters resolve their own range
        // and ignore these dates.
        if (state.historyDateFilter == "Custom") loadHistory()
    }

    fun onEndDateChange(date: String) {
        state = state.copy(historyEndDate = date, currentPage = 1)
        if (state.historyDateFilter == "Custom") loadHistory()
    }

    fun applyCustomDateRange(start: String, end: String) {
        state = state.copy(historyStartDate = start, historyEndDate = end, currentPage = 1)
        if (state.historyDateFilter == "Custom") loadHistory()
    }

    fun onPageChange(page: Int) {
        // Pages below 1 are raised to 1. No upper limit is applied here.
        state = state.copy(currentPage = page.coerceAtLeast(1))
        loadHistory()
    }

    fun onPageSizeChange(size: Int) {
        // Sizes of zero or less and the current size are ignored, which avoids a pointless reload.
        if (size > 0 && size != state.historyPageSize) {
            state = state.copy(historyPageSize = size, currentPage = 1)
            loadHistory()
        }
    }

    fun onTampilkanYangDihapusChange(tampilkan: Boolean) {
        state = state.copy(tampilkanYangDihapus = tampilkan, currentPage = 1)
        loadHistory()
    }

    fun deleteHistory(item: HutangModel) {
        // isSaving is set only after authorization succeeds, so a cancelled dialog leaves the
        // screen untouched.
        checkAuthorization {
            state = state.copy(isSaving = true)
            viewModelScope.launch(block = PembayaranHutangDeleteTask(this@PembayaranHutangViewModel, item))
        }
    }

    fun undeleteHistory(item: HutangModel) {
        checkAuthorization {
            state = state.copy(isSaving = true)
            viewModelScope.launch(block = PembayaranHutangUndeleteTask(this@PembayaranHutangViewModel, item))
        }
    }

    fun updateFocusTarget(target: PembayaranHutangState.FocusTarget?) {
        state = state.copy(focusTarget = target)
    }

    fun consumeToast() {
        // Only the message is cleared. toastLevel keeps its last value until the next toast sets
        // it.
        state = state.copy(toastMessage = null)
    }
}
