package snr.keikopos.global

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.dp

/**
 * An icon button of [size], its icon inset by [iconPadding]; [tooltip] shows on long press or
 * hover and is read out when there is no [contentDescription]; with [text] the label stands
 * beside the icon.
 *
 * The screens name the same parameters in several ways; those names are accepted as aliases:
 * imageVector = icon; description, tekan = contentDescription; buttonColor, color, warna,
 * iconTint = tint; tinggi, button, buttonSize, minTouchTarget, ukuranMinimum, iconBoxSize = size;
 * iconSize = iconPadding; tooltipTitle, tooltipText, tooltipHint, keteranganTambahan,
 * extraDescription, keterangan = tooltip; label = text.
 */
@Composable
fun CustomIconButton(
    icon: ImageVector? = null,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    tint: Color = Color.Unspecified,
    size: Dp = 40.dp,
    iconPadding: Dp = 8.dp,
    tooltip: String? = null,
    text: String? = null,
    imageVector: ImageVector? = null,
    description: String? = null,
    tekan: String? = null,
    buttonColor: Color = Color.Unspecified,
    color: Color = Color.Unspecified,
    warna: Color = Color.Unspecified,
    iconTint: Color = Color.Unspecified,
    tinggi: Dp = Dp.Unspecified,
    button: Dp = Dp.Unspecified,
    buttonSize: Dp = Dp.Unspecified,
    minTouchTarget: Dp = Dp.Unspecified,
    ukuranMinimum: Dp = Dp.Unspecified,
    iconBoxSize: Dp = Dp.Unspecified,
    iconSize: Dp = Dp.Unspecified,
    tooltipTitle: String? = null,
    tooltipText: String? = null,
    tooltipHint: String? = null,
    keteranganTambahan: String? = null,
    extraDescription: String? = null,
    keterangan: String? = null,
    label: String? = null,
) {
    // With no icon under either name, nothing is drawn.
    val ikon = icon ?: imageVector ?: return
    val deskripsi = contentDescription ?: description ?: tekan
    // The first specified colour wins, in this list order. If none is given, the icon takes the
    // surrounding content colour.
    val warnaIkon = listOf(tint, buttonColor, color, warna, iconTint).firstOrNull { it != Color.Unspecified }
        ?: LocalContentColor.current
    // Any size alias overrides [size]. [size] has a 40 dp default and cannot be told apart from an
    // unset value.
    val ukuran = listOf(tinggi, button, buttonSize, minTouchTarget, ukuranMinimum, iconBoxSize)
        .firstOrNull { it != Dp.Unspecified } ?: size
    // [iconSize] sets the inset around the icon, not the icon's own size.
    val jarak = if (iconSize != Dp.Unspecified) iconSize else iconPadding
    // The first non-null alias in this order becomes the tooltip.
    val tip = tooltip ?: tooltipTitle ?: tooltipText ?: tooltipHint ?: keteranganTambahan ?: extraDescription ?: keterangan
    val teks = text ?: label
    DenganTooltip(tip) {
        if (teks == null) {
            IconButton(onClick = onClick, modifier = modifier.size(ukuran)) {
                // Without a description, the tooltip text is what a screen reader announces.
                Icon(ikon, contentDescription = deskripsi ?: tip, tint = warnaIkon, modifier = Modifier.padding(jarak))
            }
        } else {
            // With a label, the button is a clickable row rather than an IconButton. [size] is
            // then only a minimum height, and the inset pads only the sides.
            Row(
                modifier = modifier.defaultMinSize(minHeight = ukuran).clip(MaterialTheme.shapes.small)
                    .clickable(onClick = onClick).padding(horizontal = jarak),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Icon size is the button size less the inset on both sides: 40 dp with 8 dp gives
                // 24 dp. A large inset still leaves the icon at least 12 dp.
                Icon(ikon, contentDescription = deskripsi ?: tip, tint = warnaIkon, modifier = Modifier.size((ukuran - jarak * 2).coerceAtLeast(12.dp)))
                Text(teks, color = warnaIkon, style = MaterialTheme.typography.labelMedium, maxLines = 1, softWrap = false)
            }
        }
    }
}

/** Wraps [content] in a plain tooltip showing [tooltip]; without one, shows [content] as it is. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DenganTooltip(tooltip: String?, content: @Composable () -> Unit) {
    // Without a tooltip, [content] is laid out directly, with no TooltipBox around it.
    if (tooltip == null) {
        content()
        return
    }
    TooltipBox(
        positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
        tooltip = { PlainTooltip { Text(tooltip) } },
        state = rememberTooltipState(),
        content = content,
    )
}
