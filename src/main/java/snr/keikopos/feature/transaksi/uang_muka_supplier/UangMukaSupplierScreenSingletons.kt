/*
 * Stores the deleted-badge content as one object-level lambda, so every caller shares the same
 * instance rather than creating a new lambda per use.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object UangMukaSupplierScreenSingletons {
    internal val deletedBadgeContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "DELETED",
            color = MaterialTheme.colorScheme.onPrimary,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
