/*
 * Keeps one shared composable lambda for use inside a Row, which draws a small label in the
 * theme's onPrimary colour; as a top-level object value it is created once and reused.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object BilyetGiroScreenSingletons {
    // Deleted badge content helper
    internal val deletedBadgeContent: @Composable RowScope.() -> Unit = {
        Text(
            "DELETED",
            color = MaterialTheme.colorScheme.onPrimary,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
