/*
 * Holds, as one immutable value, what the cash-out screen shows: form fields, loading flags,
 * filtered and paged history, toast feedback and auth, with every field defaulted so a bare
 * constructor gives the starting state.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.KasKeluarModel

/**
 * Being a data class, changes are made with copy(), giving a new state each time; the default
 * historyDateFilter matches the first entry of historyDateOptions, and paging starts at page 1 of
 * 1.
 */
data class KasKeluarState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isSearching: Boolean = false,
    val showHistory: Boolean = false,
    val editingId: String? = null,

    // Form State
    val kasTrx: KasKeluarModel = KasKeluarModel(""),
    val kodeAkun: String? = null,

    // History
    val historyList: List<KasKeluarModel> = emptyList(),
    val totalSum: Double = 0.0,
    val searchTerm: String = "",
    val historyDateFilter: String = "Hari Ini",
    val historyDateOptions: List<String> = listOf("Hari Ini", "Kemarin", "Minggu Ini", "Bulan Ini", "Tahun Ini", "Custom"),
    val historyStartDate: String = "",
    val historyEndDate: String = "",
    val tampilkanYangDihapus: Boolean = false,

    // Pagination
    val currentPage: Int = 1,
    val historyPageSize: Int = 100,
    val totalPages: Int = 1,
    val totalCount: Int = 0,

    // UI Feedback
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Success,
    val focusTarget: FocusTarget? = null,

    // Auth
    val authState: AuthState = AuthState()
) {
    /**
     * Names a form field for focusTarget, which defaults to null, so no field is named until one
     * is set.
     */
    enum class FocusTarget {
        KODE_AKUN,
        JUMLAH,
        KETERANGAN
    }
}
