package snr.keikopos.feature.transaksi.pembayaran_hutang

import snr.keikopos.models.HutangModel

/**
 * Click handler of a deleted history card's restore button; the view model asks for the
 * supervisor first.
 */
internal class UndeleteHistoryClick(
    private val viewModel: PembayaranHutangViewModel,
    private val item: HutangModel
) : () -> Unit {

    /**
     * The item is bound at construction, so this handler only ever restores that one entry.
     */
    override fun invoke() {
        viewModel.undeleteHistory(item)
    }
}
