package snr.keikopos.feature.transaksi.kas_keluar

import snr.keikopos.models.KasMasukModel

internal class KasMasukScreenHistorySectionClosure3x11x1x1x1x1x1x2x1x1x1(
    val viewModel: KasMasukViewModel,
    val item: KasMasukModel
) : () -> Unit {
    override fun invoke() {
        // Loads this entry into the form for editing; the history panel closes.
        viewModel.editHistory(item)
    }
}
