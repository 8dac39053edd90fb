package snr.keikopos.global

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The app's spacings and the layout decisions taken from the window width. */
object CommonUiDimens {
    /**
     * The spacing steps run from 2 dp to 24 dp.
     */
    val spacingXXxs = 2.dp
    val spacingXXs = 4.dp
    val spacingXs = 8.dp
    val spacingSm = 12.dp
    val spacingMd = 16.dp
    val spacingLg = 24.dp
    /** Gap between a field and the icon buttons after it. */
    val trailingIconGap = 4.dp

    /** This build runs on Android only; the desktop grids are for the desktop build. */
    val isAndroid = true

    /** Tablet width or more (landscape phones included): two panes side by side. */
    @Composable
    fun isWideScreen(): Boolean = LocalConfiguration.current.screenWidthDp >= 600

    /** A desktop-sized window (expanded width). */
    @Composable
    fun isDesktopLayoutActive(): Boolean = LocalConfiguration.current.screenWidthDp >= 840
}

/**
 * rememberUpdatedState keeps one State object across recompositions and updates its value, so a
 * reader using `by` recomposes when the width crosses 600 dp.
 */
object AppState {
    /** Whether the window is wide ([CommonUiDimens.isWideScreen]), as a state to read with `by`. */
    @Composable
    fun isWideScreenState(): State<Boolean> = rememberUpdatedState(CommonUiDimens.isWideScreen())
}

/** Sizes of the desktop grids. */
object DesktopMetrics {
    /** Height of a small control (a grid row's icon buttons). */
    val ctlHSm = 32.dp
    /** Text size of grid cells. */
    val fsGrid = 13.sp
}
