package snr.keikopos.feature.transaksi.kas_keluar

import snr.keikopos.models.KasKeluarModel

/**
 * Click handler for one history row's edit action, bound to that row's item.
 */
internal class KasKeluarHistoryEditClick(
    val viewModel: KasKeluarViewModel,
    val item: KasKeluarModel
) : () -> Unit {
    override fun invoke() {
        // Loads this entry into the form for editing; the history panel closes.
        viewModel.editHistory(item)
    }
}
