/*
 * Keeps three composable lambdas, a fixed DELETED badge label and two search icons, as values of
 * one object, so each lambda is built once and the same instance is reused wherever it is passed
 * as slot content.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Both search icons draw identically, and their null contentDescription makes screen readers treat
 * them as decorative.
 */
internal object ExpedisiScreenSingletons {
  /** Isi badge bertuliskan "DELETED". */
  internal val deletedBadgeContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "DELETED",
        color = MaterialTheme.colorScheme.onPrimary,
        style = MaterialTheme.typography.labelSmall,
    )
  }

  /** Ikon cari pada lembar riwayat expedisi. */
  internal val ikonCariRiwayat: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }

  /** Ikon cari pada layar expedisi. */
  internal val ikonCariLayar: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }
}
