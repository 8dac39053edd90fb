package snr.keikopos.global

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * QUESTION draws the title in the error colour; INFO draws it in primary.
 */
enum class DialogType { INFO, QUESTION }

/**
 * The app's dialog: a title, an optional message or content, and one (confirm) or two
 * (confirm + dismiss) buttons.
 */
@Composable
fun CustomDialog(
    title: String,
    message: String? = null,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    confirmText: String = "OK",
    dismissText: String = "Batal",
    buttonCount: Int = 2,
    dialogType: DialogType = DialogType.INFO,
    content: (@Composable () -> Unit)? = null,
) {
    // [content] takes precedence over [message]; with neither, there is no text area. A
    // [buttonCount] of 1 or less drops the dismiss button, but a tap outside or Back still calls
    // [onDismiss].
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, color = if (dialogType == DialogType.QUESTION) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary) },
        text = if (content != null) content else message?.let { { Text(it) } },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmText) } },
        dismissButton = if (buttonCount > 1) ({ TextButton(onClick = onDismiss) { Text(dismissText) } }) else null,
    )
}
