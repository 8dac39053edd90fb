package snr.keikopos.feature.transaksi.bilyet_giro

import android.content.res.Configuration
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalConfiguration
import snr.keikopos.db.entities.BilyetGiroEntity

@Composable
fun BilyetGiroScreen() {
    var list by remember { mutableStateOf<List<BilyetGiroEntity>>(emptyList()) }
    var showFormDialog by remember { mutableStateOf(false) }
    var isEdit by remember { mutableStateOf(false) }
    var editItem by remember { mutableStateOf<BilyetGiroEntity?>(null) }
    // Holds the id of the item awaiting delete confirmation; null means no dialog is open.
    var showDeleteConfirmId by remember { mutableStateOf<String?>(null) }
    // Same pattern as the delete confirmation: a non-null id opens the cash-out confirmation for
    // that item.
    var showCairkanConfirmId by remember { mutableStateOf<String?>(null) }

    // Filter status
    var filterStatus by remember { mutableStateOf<String?>(null) }  // null = semua
    // rememberUpdatedState recomputes on each recomposition, so the flag follows the current
    // orientation; landscape counts as wide, portrait as narrow.
    val isWideScreen by rememberUpdatedState(
        LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    )

    // ===== STATE FORM =====
    var noBG         by remember { mutableStateOf("") }
    var tanggal      by remember { mutableStateOf("") }
    var jatuhTempo   by remember { mutableStateOf("") }
    // The amount is kept as text, so "0" is the form's starting value and must be parsed before
    // use.
    var nilai        by remember { mutableStateOf("0") }
    var bank         by remember { mutableStateOf("") }
    var namaPenulis  by remember { mutableStateOf("") }
    // Form defaults: a new entry starts as "Belum Cair", type "Titip", source "Manual".
    var status       by remember { mutableStateOf("Belum Cair") }
    var tipe         by remember { mutableStateOf("Titip") }
    var sumber       by remember { mutableStateOf("Manual") }
    var keterangan   by remember { mutableStateOf("") }
}

// Content of the status badge in the item card
@Composable
private fun RowScope.BilyetGiroItemCardStatusBadge(item: BilyetGiroEntity) {
    // onPrimary text assumes the badge is drawn on a primary-coloured background.
    Text(item.status, color = MaterialTheme.colorScheme.onPrimary, style = MaterialTheme.typography.labelSmall)
}

// Content of the type badge in the item card
@Composable
private fun RowScope.BilyetGiroItemCardTipeBadge(item: BilyetGiroEntity) {
    Text(
        text       = item.tipe,
        color      = MaterialTheme.colorScheme.onPrimary,
        style      = MaterialTheme.typography.labelSmall,
    )
}
