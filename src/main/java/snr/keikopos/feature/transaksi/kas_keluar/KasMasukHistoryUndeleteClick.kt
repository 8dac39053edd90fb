package snr.keikopos.feature.transaksi.kas_keluar

import snr.keikopos.models.KasMasukModel

/**
 * Click handler for a card's Undelete button. It is shown only on cards whose item is deleted.
 */
internal class KasMasukHistoryUndeleteClick(
    val viewModel: KasMasukViewModel,
    val item: KasMasukModel
) : () -> Unit {
    override fun invoke() {
        // Restores this deleted entry; the view model asks for authorization first when needed.
        viewModel.undeleteHistory(item)
    }
}
