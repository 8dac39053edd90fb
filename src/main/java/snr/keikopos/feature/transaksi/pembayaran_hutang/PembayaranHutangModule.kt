package snr.keikopos.feature.transaksi.pembayaran_hutang

import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin definitions of this folder (KeikoApp starts Koin with them): PembayaranHutangScreen(initialNoTrx,
 * initialSupplier, onClose) passes both values as parameters, in that order.
 */
val pembayaranHutangModule = module {
    viewModel { p -> PembayaranHutangViewModel(get(), get(), p.values.getOrNull(0) as String?, p.values.getOrNull(1) as String?) }
}
