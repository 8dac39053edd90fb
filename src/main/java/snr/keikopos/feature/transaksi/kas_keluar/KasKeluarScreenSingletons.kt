/*
 * Holds fixed composable pieces for the cash-out screen: a small search icon and a top-bar help
 * button that opens the "Kas Keluar" help topic.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.help.HelpButton

/**
 * Because these are properties of an object, each lambda is built once, so every caller receives
 * the same instance instead of a new lambda on each composition.
 */
internal object KasKeluarScreenSingletons {
    // Small search icon
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }

    // Help button shown in the top app bar
    internal val helpButton: @Composable RowScope.() -> Unit = {
        HelpButton("Kas Keluar")
    }
}
