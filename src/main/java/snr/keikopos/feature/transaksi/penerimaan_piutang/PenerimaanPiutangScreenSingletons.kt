/*
 * Holds composable lambdas for the piutang receipt screen: a help button for a RowScope and two
 * search icons. Because they are vals of an object, every caller gets the same lambda instances.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.help.HelpButton

object PenerimaanPiutangScreenSingletons {
  internal val helpButton: @Composable RowScope.() -> Unit = {
    HelpButton("Penerimaan Piutang")
  }

  /**
   * Same icon as searchIcon but fixed at 18dp; neither has a content description, so accessibility
   * services skip both.
   */
  internal val searchIconSmall: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Search, contentDescription = null, modifier = Modifier.size(18.dp))
  }

  internal val searchIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Search, contentDescription = null)
  }
}
