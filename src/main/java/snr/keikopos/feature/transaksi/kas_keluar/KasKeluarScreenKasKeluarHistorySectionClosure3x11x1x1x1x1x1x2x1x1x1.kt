package snr.keikopos.feature.transaksi.kas_keluar

import snr.keikopos.models.KasKeluarModel

internal class KasKeluarScreenKasKeluarHistorySectionClosure3x11x1x1x1x1x1x2x1x1x1(
    val viewModel: KasKeluarViewModel,
    val item: KasKeluarModel
) : () -> Unit {
    override fun invoke() {
        // Loads this entry into the form for editing; the history panel closes.
        viewModel.editHistory(item)
    }
}
