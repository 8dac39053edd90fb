/*
 * Shows the piutang receipt screen on a gradient background as a Voyager screen, and its back
 * action leaves that screen.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class PenerimaanPiutangFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws if this screen is composed outside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            // Back pops this screen off the navigator stack.
            PenerimaanPiutangScreen(onBack = { navigator.pop() })
        }
    }
}
