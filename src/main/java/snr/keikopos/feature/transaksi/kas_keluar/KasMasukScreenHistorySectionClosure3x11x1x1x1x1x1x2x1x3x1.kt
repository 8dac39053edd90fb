package snr.keikopos.feature.transaksi.kas_keluar

import snr.keikopos.models.KasMasukModel

internal class KasMasukScreenHistorySectionClosure3x11x1x1x1x1x1x2x1x3x1(
    val viewModel: KasMasukViewModel,
    val item: KasMasukModel
) : () -> Unit {
    override fun invoke() {
        // Deletes this entry (soft); the view model asks for authorization first when needed.
        viewModel.deleteHistory(item)
    }
}
