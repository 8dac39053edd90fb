package snr.keikopos.global

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** An icon button of [size], its icon inset by [iconSize]; [tooltipText] is read out with the description. */
@Composable
fun CustomIconButton(
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    tint: Color = Color.Unspecified,
    size: Dp = 40.dp,
    iconSize: Dp = 8.dp,
    tooltipText: String? = null,
) {
    IconButton(onClick = onClick, modifier = modifier.size(size)) {
        Icon(
            icon,
            contentDescription = contentDescription ?: tooltipText,
            tint = if (tint == Color.Unspecified) LocalContentColor.current else tint,
            modifier = Modifier.padding(iconSize),
        )
    }
}
