package snr.keikopos.feature.transaksi.kas_keluar

import snr.keikopos.models.KasMasukModel

/**
 * Click handler for a card's Edit button. It is remembered per item and view model, like the
 * others.
 */
internal class KasMasukHistoryEditClick(
    val viewModel: KasMasukViewModel,
    val item: KasMasukModel
) : () -> Unit {
    override fun invoke() {
        // Loads this entry into the form for editing; the history panel closes.
        viewModel.editHistory(item)
    }
}
