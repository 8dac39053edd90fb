package snr.keikopos.util

import androidx.compose.runtime.Composable

/** Runs [onBack] on the system Back while [enabled]. */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) =
    androidx.activity.compose.BackHandler(enabled, onBack)
