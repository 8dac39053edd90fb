package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import snr.keikopos.feature.shared.tanggalFakturRingkas
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel

/**
 * Chips of a history card: how the payment was made and, when it paid a purchase note, that
 * note's number, date and what is still owed on it.
 */
@OptIn(ExperimentalLayoutApi::class)
internal fun historyCardBadges(
    item: HutangModel,
    faktur: BeliHeadModel?
): @Composable FlowRowScope.() -> Unit = {
    val fontSize = MaterialTheme.typography.labelSmall.fontSize
    BadgeBox((item.metodeBayar ?: "tunai").uppercase(), MaterialTheme.colorScheme.secondary, fontSize = fontSize)
    if (faktur != null) {
        // The three invoice chips appear together only when faktur is given. Without it, only the
        // method chip shows, reading "TUNAI" when metodeBayar is null.
        BadgeBox(faktur.noTrx, MaterialTheme.colorScheme.primary, fontSize = fontSize)
        BadgeBox(tanggalFakturRingkas(faktur.tanggal), MaterialTheme.colorScheme.onSurfaceVariant, fontSize = fontSize)
        // This is the amount still owed on the note, shown as "Sisa" followed by sisaFaktur with
        // thousand separators.
        BadgeBox("Sisa ${formatThousandSeparator(faktur.sisaFaktur)}", MaterialTheme.colorScheme.tertiary, fontSize = fontSize)
    }
}
