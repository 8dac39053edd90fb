package snr.keikopos.feature.tools.scanner

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.ImeAction
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomInput

/**
 * STAND-IN for the camera barcode scanner, which is not part of this fragment: a dialog where the
 * code a scan would give is typed; "Scan" (or the keyboard's Done) hands the typed code to
 * [onScanResult], Batal closes it through [onDismiss].
 */
@Composable
fun ScannerDialog(onDismiss: () -> Unit, onScanResult: (String) -> Unit) {
    var kode by remember { mutableStateOf("") }
    CustomDialog(
        title = "Scan Barcode",
        onConfirm = { if (kode.isNotBlank()) onScanResult(kode) },
        onDismiss = onDismiss,
        confirmText = "Scan",
    ) {
        CustomInput(
            value = kode,
            onValueChange = { kode = it },
            label = "Kode barcode",
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { if (kode.isNotBlank()) onScanResult(kode) }),
        )
    }
}
