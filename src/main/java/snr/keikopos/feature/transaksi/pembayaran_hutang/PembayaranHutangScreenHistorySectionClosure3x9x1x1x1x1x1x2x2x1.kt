package snr.keikopos.feature.transaksi.pembayaran_hutang

import snr.keikopos.models.HutangModel

/**
 * Click handler of a live history card's delete button; the view model asks for the supervisor
 * first.
 */
internal class PembayaranHutangScreenHistorySectionClosure3x9x1x1x1x1x1x2x2x1(
    private val viewModel: PembayaranHutangViewModel,
    private val item: HutangModel
) : () -> Unit {

    override fun invoke() {
        viewModel.deleteHistory(item)
    }
}
