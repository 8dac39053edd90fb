package snr.keikopos.feature.transaksi.kas_keluar

import snr.keikopos.models.KasKeluarModel

/**
 * Click handler for one history row's restore action, bound to that row's item.
 */
internal class KasKeluarHistoryUndeleteClick(
    val viewModel: KasKeluarViewModel,
    val item: KasKeluarModel
) : () -> Unit {
    override fun invoke() {
        // Restores this deleted entry; the view model asks for authorization first when needed.
        viewModel.undeleteHistory(item)
    }
}
