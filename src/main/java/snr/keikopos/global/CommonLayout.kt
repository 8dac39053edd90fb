package snr.keikopos.global

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** The screens' top bar: title and subtitle, a back button, and the screen's [actions]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonTopAppBar(
    title: String,
    subtitle: String? = null,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The subtitle line is composed only when non-null, so a null subtitle leaves the title alone
    // in the bar.
    TopAppBar(
        title = {
            Column {
                Text(title, style = MaterialTheme.typography.titleMedium)
                if (subtitle != null) Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        },
        navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali") } },
        actions = actions,
    )
}

/** A rounded card of [containerColor] with corners of [radius] dp. */
@Composable
fun CommonSurfaceCard(
    modifier: Modifier = Modifier,
    containerColor: Color = MaterialTheme.colorScheme.surface,
    radius: Int = 12,
    content: @Composable () -> Unit,
) {
    // [radius] is whole dp. The 1 dp tonal elevation tints the card slightly against a surface of
    // the same colour.
    Surface(modifier = modifier, color = containerColor, shape = RoundedCornerShape(radius.dp), tonalElevation = 1.dp, content = content)
}

/** The full-screen background of every screen: a soft gradient from the primary tint down. */
@Composable
fun CommonGradientBackground(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val warna = MaterialTheme.colorScheme
    // The top is primaryContainer at 35% opacity, fading to the plain background at the bottom.
    Box(modifier.fillMaxSize().background(Brush.verticalGradient(listOf(warna.primaryContainer.copy(alpha = 0.35f), warna.background)))) {
        content()
    }
}

/**
 * An unspecified [fontSize] leaves the chip label at the theme's size.
 */
@Composable
fun CommonFilterChip(label: String, selected: Boolean, onClick: () -> Unit, fontSize: TextUnit = TextUnit.Unspecified) {
    FilterChip(selected = selected, onClick = onClick, label = { Text(label, fontSize = fontSize) })
}

/**
 * A sheet while [show]: a centred dialog [width] of the window wide on a wide screen, a bottom
 * sheet otherwise.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonResponsiveSheet(
    show: Boolean,
    onDismiss: () -> Unit,
    sheetState: SheetState,
    isWideScreen: Boolean,
    width: Float = 0.9f,
    content: @Composable ColumnScope.() -> Unit,
) {
    // When hidden, nothing is composed. [sheetState] belongs to the caller and outlives this.
    if (!show) return
    if (isWideScreen) {
        // With the platform default width off, the dialog takes fillMaxWidth(width) of the window
        // instead of the platform's capped dialog width.
        Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Surface(Modifier.fillMaxWidth(width).fillMaxHeight(0.9f), shape = MaterialTheme.shapes.large) {
                Column(content = content)
            }
        }
    } else {
        // The bottom sheet ignores [width] and takes the sheet's own width.
        ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, content = content)
    }
}

/** A [CommonResponsiveSheet] with a header: [title], [subtitle] and an action such as Close. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonFormSheet(
    isVisible: Boolean,
    onDismiss: () -> Unit,
    title: String,
    sheetState: SheetState,
    subtitle: String? = null,
    headerAction: @Composable () -> Unit = {},
    isWideScreen: Boolean = false,
    content: @Composable () -> Unit,
) {
    // [isWideScreen] defaults to false, so callers that leave it out always get a bottom sheet.
    CommonResponsiveSheet(isVisible, onDismiss, sheetState, isWideScreen) {
        Row(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                if (subtitle != null) Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            headerAction()
        }
        // The header row pads itself, so the content is padded only at the sides and bottom.
        Column(Modifier.padding(horizontal = CommonUiDimens.spacingMd).padding(bottom = CommonUiDimens.spacingMd)) { content() }
    }
}

/**
 * A small switch; [contentDescription] (else [label]) says what it does. [label] stands beside it
 * with [showLabel], on a line of its own as in a form; else it is the switch's tooltip, since in a
 * row of filters it would take the fields' room.
 */
@Composable
fun CommonCompactSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    label: String,
    contentDescription: String? = null,
    showLabel: Boolean = false,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // With [showLabel] the tooltip text is null, so the label is never shown twice.
        DenganTooltip(label.takeUnless { showLabel }) {
            // Laid out at the size it is drawn: three quarters of the switch and its touch area.
            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange,
                modifier = Modifier.size(40.dp, 36.dp).scale(0.75f).semantics { this.contentDescription = contentDescription ?: label },
            )
        }
        if (showLabel) Text(label, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(start = 4.dp))
    }
}

/**
 * Made fresh for each call rather than shared, since SimpleDateFormat keeps mutable parse state.
 * The picker's millis are UTC midnights, so parsing and formatting in UTC keeps the same calendar
 * day in any device zone.
 */
private fun tanggalUtc() = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

/**
 * A date range dialog while [showDialog]; Pilih gives start and end as "yyyy-MM-dd" and is only
 * enabled for a range of at most [maxDays] days.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonDateRangePicker(
    showDialog: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (String, String) -> Unit,
    initialStartDateStr: String = "",
    initialEndDateStr: String = "",
    maxDays: Int = 366,
) {
    if (!showDialog) return
    val format = tanggalUtc()
    // Empty or unparseable text gives null, and the picker opens with no selection.
    fun millis(s: String) = runCatching { format.parse(s)!!.time }.getOrNull()
    // The initial dates are read only when the state is first created; later changes to the
    // strings do not move the selection.
    val state = rememberDateRangePickerState(millis(initialStartDateStr), millis(initialEndDateStr))
    val awal = state.selectedStartDateMillis
    val akhir = state.selectedEndDateMillis
    // Inclusive day count: 2024-01-01 to 2024-12-31 is 365 days apart, so hari = 366. UTC
    // midnights keep the difference a whole number of days.
    val hari = if (awal != null && akhir != null) (akhir - awal) / 86_400_000L + 1 else null
    // Pilih is enabled only when hari is non-null, that is when both ends are chosen, so awal and
    // akhir are set whenever it is clicked.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(format.format(awal!!), format.format(akhir!!)) }, enabled = hari != null && hari <= maxDays) {
                Text("Pilih")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Batal") } },
    ) {
        // The weight gives the picker the dialog's remaining height, so the buttons stay on
        // screen.
        DateRangePicker(state = state, modifier = Modifier.weight(1f))
    }
}
