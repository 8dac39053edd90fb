/*
 * Keeps two composable lambdas as single instances on an object rather than recreating them per
 * call: a help button labelled "Biaya Operasional" for row slots, and an 18 dp search icon.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import snr.keikopos.feature.help.HelpButton

@Suppress("unused")
internal object BiayaOperasionalScreenSingletons {
    val helpButton: @Composable RowScope.() -> Unit = { HelpButton("Biaya Operasional") }

    /**
     * The content description is null, so accessibility services treat the icon as decorative.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Search, contentDescription = null, modifier = Modifier.size(18.dp))
    }
}
