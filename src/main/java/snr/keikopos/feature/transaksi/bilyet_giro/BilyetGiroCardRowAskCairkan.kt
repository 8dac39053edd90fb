/*
 * Works as a no-argument callback: each call writes this item's id into the shared
 * showCairkanConfirmId state, replacing any id already there.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BilyetGiroEntity

internal class BilyetGiroCardRowAskCairkan(
    val item: BilyetGiroEntity,
    val showCairkanConfirmId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        showCairkanConfirmId.value = item.id
    }
}
