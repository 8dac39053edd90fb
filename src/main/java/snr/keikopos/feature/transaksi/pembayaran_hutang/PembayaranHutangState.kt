/*
 * Holds the whole screen state for paying supplier debts as one immutable value, so each change
 * means building a new instance with the data class copy. Input flags, the payment method and its
 * BG fields, the chosen supplier and invoice, the balances before and after, and the history list
 * with its filters and paging all sit side by side in one object.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.SupplierModel

/**
 * The history date filter starts at "Hari Ini", which is the first entry of historyDateOptions.
 * Paging starts on page 1 of 1, with a page size of 100.
 */
data class PembayaranHutangState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isSearching: Boolean = false,
    val isCardPayment: Boolean = false,
    
    val metodeBayar: String? = null,
    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,
    
    val hutangTrx: HutangModel = HutangModel("", ""),
    val selectedSupplier: SupplierModel? = null,
    val selectedFaktur: BeliHeadModel? = null,
    
    val listFaktur: List<BeliHeadModel> = emptyList(),
    val isMemuatFaktur: Boolean = false,

    // Perhitungan Saldo
    val saldoAwal: Double = 0.0,
    val saldoAkhir: Double = 0.0,
    val sisaFakturAwal: Double = 0.0,
    val sisaFakturAkhir: Double = 0.0,
    
    // History & Pagination
    val historyList: List<HutangModel> = emptyList(),
    val historyFaktur: Map<String, BeliHeadModel> = emptyMap(),
    val totalSum: Double = 0.0,
    
    // Filtering
    val searchTerm: String = "",
    val historyDateFilter: String = "Hari Ini",
    val historyDateOptions: List<String> = listOf("Hari Ini", "Kemarin", "Minggu Ini", "Bulan Ini", "Tahun Ini", "Custom"),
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
    // Names which of five inputs should take focus; a null focusTarget asks for none.
    enum class FocusTarget {
        KODE_SUPPLIER, JUMLAH, NON_TUNAI, KETERANGAN, FAKTUR
    }
}
