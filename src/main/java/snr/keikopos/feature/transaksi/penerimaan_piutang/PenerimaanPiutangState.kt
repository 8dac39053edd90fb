/*
 * Holds one screen's state as a single immutable value: busy flags, payment-detail fields, the
 * selected customer and faktur, before and after balances, and a paged, date-filtered history list
 * with its totals. Every field has a default, so PenerimaanPiutangState() is a complete starting
 * state, and changes are made by producing a new value with the data class copy function.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel

/**
 * The default historyDateFilter, "Hari Ini", is the first entry of historyDateOptions, and paging
 * starts at page 1 of 1 with 100 rows per page, so a fresh state describes an empty first page.
 */
data class PenerimaanPiutangState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isSearching: Boolean = false,
    val isCardPayment : Boolean = false,

    // pembayaran detail
    val metodeBayar: String? = null,
    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,

    val piutangTrx: PiutangModel = PiutangModel("", ""),

    val selectedCustomer: CustomerModel? = null,
    val selectedFaktur: JualHeadModel? = null,

    val listFaktur: List<JualHeadModel> = emptyList(),
    val isMemuatFaktur: Boolean = false,

    val saldoAwal: Double = 0.0,
    val saldoAkhir: Double = 0.0,
    val sisaFakturAwal: Double = 0.0,
    val sisaFakturAkhir: Double = 0.0,

    val historyList: List<PiutangModel> = emptyList(),
    val historyFaktur: Map<String, JualHeadModel> = emptyMap(),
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
    val authState: AuthState = AuthState(),
    val showInvoiceAsNumbers: Boolean = false
) {
    // Lists the values focusTarget can name; focusTarget itself is null by default.
    enum class FocusTarget {
        KODE_CUSTOMER,
        JUMLAH,
        KETERANGAN,
        FAKTUR,
        NON_TUNAI
    }
}
