/*
 * Shows BilyetGiroScreen as a Voyager screen on the common gradient background, and pops the
 * navigator when the screen's back callback fires.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.Composable

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import snr.keikopos.global.CommonGradientBackground

class BilyetGiroFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow fails if no Voyager navigator is provided above this screen in the
        // composition.
        val navigator = LocalNavigator.currentOrThrow        
        CommonGradientBackground {
            BilyetGiroScreen(
                onBack = {                    
                    navigator.pop()
                }
            )
        }
    }
}
