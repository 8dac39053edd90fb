/*
 * Wraps KasMasukScreen in the common gradient background as a Voyager screen, and pops this screen
 * off the navigator when KasMasukScreen requests closing.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class KasMasukFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws unless a Voyager Navigator encloses this content.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            KasMasukScreen(onCloseScreen = { navigator.pop() })
        }
    }
}
