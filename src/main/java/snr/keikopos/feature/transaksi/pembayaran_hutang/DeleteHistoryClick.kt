package snr.keikopos.feature.transaksi.pembayaran_hutang

import snr.keikopos.models.HutangModel

/**
 * Click handler of a live history card's delete button; the view model asks for the supervisor
 * first.
 */
internal class DeleteHistoryClick(
    private val viewModel: PembayaranHutangViewModel,
    private val item: HutangModel
) : () -> Unit {

    /**
     * Sends the item as it was captured when the card was built.
     */
    override fun invoke() {
        viewModel.deleteHistory(item)
    }
}
