/*
 * Holds one immutable snapshot of a cash transaction form together with its history list, search,
 * date filter, paging, toast and focus request. Every field is a val, so any change means building
 * a new instance with copy().
 */
package snr.keikopos.feature.transaksi.kas_keluar

import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.KasMasukModel

/**
 * The default filter is the first entry of historyDateOptions, and paging is one-based:
 * currentPage and historyTotalPages both start at 1, with 100 rows per page.
 */
data class KasMasukState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isSearching: Boolean = false,
    val showHistory: Boolean = false,
    val editingId: String? = null,
    val kasTrx: KasMasukModel = KasMasukModel(""),
    val selectedKodeAkun: String? = null,
    val historyItems: List<KasMasukModel> = emptyList(),
    val historyTotalJumlah: Double = 0.0,
    val searchTerm: String = "",
    val historyDateFilter: String = "Hari Ini",
    val historyDateOptions: List<String> = listOf("Hari Ini", "Kemarin", "Minggu Ini", "Bulan Ini", "Tahun Ini", "Custom"),
    val historyStartDate: String = "",
    val historyEndDate: String = "",
    val tampilkanYangDihapus: Boolean = false,
    val currentPage: Int = 1,
    val historyPageSize: Int = 100,
    val historyTotalPages: Int = 1,
    val historyTotalCount: Int = 0,
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Success,
    val focusTarget: FocusTarget? = null,
    val authState: AuthState = AuthState()
) {
    /**
     * Lists the three form fields that focusTarget can name; focusTarget defaults to null, so no
     * field is named until one is set.
     */
    enum class FocusTarget {
        KODE_AKUN, JUMLAH, KETERANGAN
    }
}
