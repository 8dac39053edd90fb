/*
 * A help icon button that opens a one-button dialog with a short guide; the open state is local to
 * this composable.
 */
package snr.keikopos.feature.help

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import snr.keikopos.global.CustomDialog

/** The top bar's help: opens a short guide to the screen named [helpTitle]. */
@Composable
fun HelpButton(helpTitle: String) {
    // remember keeps the flag across recompositions, so the dialog stays open until one of its
    // callbacks clears it.
    var terbuka by remember { mutableStateOf(false) }
    IconButton(onClick = { terbuka = true }) { Icon(Icons.AutoMirrored.Filled.HelpOutline, contentDescription = "Bantuan") }
    if (terbuka) {
        // The guide text is the same for every screen; only the title carries helpTitle.
        CustomDialog(
            title = "Bantuan: $helpTitle",
            message = "Isi formulir lalu simpan; Enter pindah ke isian berikutnya. Riwayat dapat disaring " +
                "per periode dan dicari. Transaksi yang dihapus masih bisa dipulihkan. Kembali menutup layar ini.",
            onConfirm = { terbuka = false },
            onDismiss = { terbuka = false },
            buttonCount = 1,
        )
    }
}
