package snr.keikopos.feature.transaksi.kas_keluar

import snr.keikopos.models.KasMasukModel

/**
 * Click handler for a card's Hapus button. It is a class, so the card's remember can keep one
 * instance for each item and view model.
 */
internal class KasMasukHistoryDeleteClick(
    val viewModel: KasMasukViewModel,
    val item: KasMasukModel
) : () -> Unit {
    override fun invoke() {
        // Deletes this entry (soft); the view model asks for authorization first when needed.
        viewModel.deleteHistory(item)
    }
}
