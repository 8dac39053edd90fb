/*
 * Immutable state for an operating-cost entry form plus its paged, filterable history list; as a
 * data class, it is changed by making new instances with copy().
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BiayaModel
import snr.keikopos.models.BiayaOperasionalModel

/**
 * Defaults keep the filter in step with its options: historyDateFilter starts as the first entry
 * of historyDateOptions, and paging starts at page 1 of 1 with 100 rows per page and zero counted
 * rows.
 */
data class BiayaOperasionalState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isSearching: Boolean = false,
    val showHistory: Boolean = false,
    val isCardPayment: Boolean = false,
    val biayaTrx: BiayaOperasionalModel = BiayaOperasionalModel(""),
    val selectedBiaya: BiayaModel? = null,
    val historyList: List<BiayaOperasionalModel> = emptyList(),
    val totalSum: Double = 0.0,
    val searchTerm: String = "",
    val historyDateFilter: String = "Hari Ini",
    val historyDateOptions: List<String> = listOf(
        "Hari Ini",
        "Kemarin",
        "Minggu Ini",
        "Bulan Ini",
        "Tahun Ini",
        "Custom"
    ),
    val historyStartDate: String = "",
    val historyEndDate: String = "",
    val currentPage: Int = 1,
    val tampilkanYangDihapus: Boolean = false,
    val historyPageSize: Int = 100,
    val totalPages: Int = 1,
    val totalCount: Int = 0,
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Success,
    val focusTarget: FocusTarget? = null,
    val authState: AuthState = AuthState()
) {
    /**
     * Five possible targets for focusTarget, which defaults to null.
     */
    enum class FocusTarget {
        KODE_BIAYA, JUMLAH, TUNAI, NON_TUNAI, KETERANGAN
    }
}
