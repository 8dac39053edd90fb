package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import snr.keikopos.db.entities.BilyetGiroEntity

// Content of the status badge in the item card
@Composable
private fun RowScope.BilyetGiroItemCardStatusBadge(item: BilyetGiroEntity) {
    // onPrimary text assumes the badge is drawn on a primary-coloured background.
    Text(item.status, color = MaterialTheme.colorScheme.onPrimary, style = MaterialTheme.typography.labelSmall)
}

// Content of the type badge in the item card
@Composable
private fun RowScope.BilyetGiroItemCardTipeBadge(item: BilyetGiroEntity) {
    // Uses the same onPrimary colour and labelSmall style as the status badge text above.
    Text(
        text       = item.tipe,
        color      = MaterialTheme.colorScheme.onPrimary,
        style      = MaterialTheme.typography.labelSmall,
    )
}
