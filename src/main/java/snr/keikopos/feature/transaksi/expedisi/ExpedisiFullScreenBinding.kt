/*
 * Shows ExpedisiScreen as a full-screen Voyager destination on the shared gradient background, and
 * removes it from the navigator stack when it asks to go back.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class ExpedisiFullScreenBinding(): Screen{
    override val key: ScreenKey
        get() = super.key

    @Composable
    override fun Content() {
        // currentOrThrow throws when no Voyager navigator is provided, so this screen only works
        // when pushed through a Navigator.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            ExpedisiScreen(
                onBack = {
                    navigator.pop()
                }
            )
        }
    }
}
