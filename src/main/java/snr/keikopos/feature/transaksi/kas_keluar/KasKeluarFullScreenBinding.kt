/*
 * Wraps the cash-out screen as a Voyager screen drawn on the shared gradient background.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class KasKeluarFullScreenBinding() : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground() {
            // Back pops this entry off the navigator stack, returning to whichever screen pushed
            // it.
            KasKeluarScreen(onBack = { navigator.pop() })
        }
    }
}
