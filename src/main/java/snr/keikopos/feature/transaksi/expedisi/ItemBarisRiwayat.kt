/*
 * Renders the history row at a lazy-list index. Only when the row allows opening its nota, a click
 * stores that row in barisDipilih.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class ItemBarisRiwayat(val items:List<BarisRiwayatExpedisi>, val kolomUang:Boolean, val barisDipilih:MutableState<BarisRiwayatExpedisi?>) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val baris = items[index]
        val onBukaNota = if (baris.bisaBukaNota) {
            // Remembered per holder and row, so the same click lambda is reused across
            // recompositions of this item.
            remember(barisDipilih, baris) {
                { barisDipilih.value = baris }
            }
        } else {
            null
        }

        BarisRiwayat(
            baris = baris,
            kolomUang = kolomUang,
            onBukaNota = onBukaNota,
        )
    }

}
