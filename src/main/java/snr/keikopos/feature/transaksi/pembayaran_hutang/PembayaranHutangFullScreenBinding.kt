/*
 * Shows the debt payment screen as a Voyager Screen on the shared gradient background, where going
 * back pops the current navigator.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

public class PembayaranHutangFullScreenBinding : Screen {
  @Composable
  public override fun Content() {
    // Throws if no Voyager navigator is provided in this composition.
    val navigator = LocalNavigator.currentOrThrow
    CommonGradientBackground(
        content = {
          PembayaranHutangScreen(
              onBack =
                  remember(navigator) {
                    {
                      // Remembered per navigator, so recomposition keeps the same back lambda.
                      navigator.pop()
                    }
                  }, )
        }, )
  }

  /**
   * Only delegates to the default key from Screen.
   */
  public override val key: String
    get() = super.key
}
