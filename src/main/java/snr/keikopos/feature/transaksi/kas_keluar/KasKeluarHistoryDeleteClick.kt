package snr.keikopos.feature.transaksi.kas_keluar

import snr.keikopos.models.KasKeluarModel

/**
 * Click handler for one history row's delete action, bound to that row's item.
 */
internal class KasKeluarHistoryDeleteClick(
    val viewModel: KasKeluarViewModel,
    val item: KasKeluarModel
) : () -> Unit {
    override fun invoke() {
        // Deletes this entry (soft); the view model asks for authorization first when needed.
        viewModel.deleteHistory(item)
    }
}
