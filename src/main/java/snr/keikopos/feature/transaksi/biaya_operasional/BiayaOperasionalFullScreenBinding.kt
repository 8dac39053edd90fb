/*
 * Shows the operational-cost screen as a Voyager Screen over the shared gradient background, where
 * going back pops it off the navigator stack.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class BiayaOperasionalFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val nav = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            // Keying remember on nav keeps one back lambda across recompositions and rebuilds it
            // only when the navigator changes.
            BiayaOperasionalScreen(
                onBack = remember(nav) { { nav.pop() } }
            )
        }
    }
}
