/*
 * Keeps the debt payment screen's composable help button and search icons as fixed lambdas in one
 * object, so each is a single shared instance.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.help.HelpButton

internal object PembayaranHutangScreenSingletons {
  /**
   * The RowScope receiver means it can only be invoked inside a row slot.
   */
  internal val helpButton: @Composable RowScope.() -> Unit = {
    HelpButton(
        helpTitle =
            "Pembayaran Hutang")
  }

  /**
   * The null content description marks the icon as decorative, and 18dp overrides the default icon
   * size.
   */
  internal val searchIconSmall: @Composable () -> Unit = {
    Icon(
        Icons.Default.Search, null, Modifier.size(18.dp))
  }

  /**
   * Same icon at the default size.
   */
  internal val searchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, null)
  }
}
