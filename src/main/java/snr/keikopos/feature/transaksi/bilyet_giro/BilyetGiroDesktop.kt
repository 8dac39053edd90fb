/*
 * Shows every bilyet giro record, deleted ones included, in a paged desktop grid with a total row
 * for the amount and per-row action buttons. The column keys tie three pieces together: the column
 * list, the nilai function that turns a record and key into a cell value, and SelBilyetGiro, which
 * draws that value. The grid state is built once. It restores its saved layout from
 * AppSettingService and writes the layout back whenever its encoded form changes. Actions are only
 * reported through the callbacks; this code changes no records itself.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.entities.BilyetGiroEntity
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatNumber
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.global.desktop.DesktopSelAngka
import snr.keikopos.theme.StatusRona
import snr.keikopos.theme.statusRona

/* Grid desktop berisi semua bilyet giro (termasuk yang dihapus) beserta tombol aksi
   per baris: edit, tandai cair, hapus, atau pulihkan. */
@Composable
internal fun BilyetGiroDesktopGrid(
    daftar: List<BilyetGiroEntity>, onEdit: (BilyetGiroEntity) -> Unit, onCairkan: (BilyetGiroEntity) -> Unit,
    onDelete: (BilyetGiroEntity) -> Unit, onRestore: (BilyetGiroEntity) -> Unit, modifier: Modifier = Modifier
) {
    // Remembered so that recompositions reuse one settings instance. The layout is read from and
    // written to it under keyLayout.
    val appSettings = remember { AppSettingService() }
    val keyLayout = "desktop_grid_layout_bilyet_giro"

    // Each key here must match a branch in nilai and in SelBilyetGiro. An unmatched key gets an
    // empty value and falls to the numeric cell. The list is rebuilt on every recomposition, but
    // the remembered grid state keeps the list from the first composition.
    val kolom = listOf(
        DataGridColumn("status", "Status", lebarSkala = 1f, align = DataGridAlign.TENGAH, tipe = DataGridTipe.BADGE),
        DataGridColumn("noBG", "No. BG", lebarSkala = 1.2f),
        DataGridColumn("jatuhTempo", "Jatuh Tempo", lebarSkala = 1.1f, tipe = DataGridTipe.TANGGAL),
        DataGridColumn("tanggal", "Tanggal", lebarSkala = 1.1f, tipe = DataGridTipe.TANGGAL),
        DataGridColumn("tipe", "Tipe", lebarSkala = 0.8f, align = DataGridAlign.TENGAH),
        DataGridColumn("sumber", "Sumber", lebarSkala = 1.2f),
        DataGridColumn("nilai", "Nilai", lebarSkala = 1f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
        DataGridColumn("bank", "Bank", lebarSkala = 1f),
        DataGridColumn("namaPenulis", "Penulis", lebarSkala = 1.1f),
        DataGridColumn("noTrx", "No. Trx", lebarSkala = 1.2f),
        DataGridColumn("keterangan", "Keterangan", lebarSkala = 1.4f),
        DataGridColumn("user", "Oleh", lebarSkala = 0.9f)
    )
    // The stored layout is applied inside remember, before the grid first draws. That way a saved
    // column order or width shows from the start and is not reset on recomposition.
    val gridState = remember {
        DataGridState<BilyetGiroEntity>(
            kolom = kolom,
            kunciBaris = { it.id },
            nilaiKolom = { bg, key -> nilai(bg, key) },
        ).also { it.applyTataLetak(appSettings.getItem(keyLayout)) }
    }
    // Simpan otomatis tata letak grid setiap kali berubah; kegagalan simpan diabaikan.
    val encodedLayout = gridState.encodeTataLetak()
    // Keyed on the encoded string, so the effect restarts only when the layout text actually
    // changes. It also runs on the first composition, which writes the restored layout straight
    // back.
    LaunchedEffect(encodedLayout) {
        runCatching { appSettings.setItem(keyLayout, encodedLayout) }
    }

    // Only the nilai column is totalled (rekapKolom).
    DesktopDataGrid(
        state = gridState, daftar = daftar, modifier = modifier, berpagination = true,
        rekapKolom = listOf("nilai"),
        judulKosong = "Belum ada bilyet giro",
        subtitleKosong = "BG yang dicatat akan muncul di sini beserta status & jatuh tempo terdekat.",
        aksi = { bg ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A deleted row (isDeleted equal to 1) offers only the restore button. Edit, cash
                // and delete apply only to live rows.
                if (bg.isDeleted == 1) {
                    CustomIconButton(
                        icon = Icons.Default.Restore, onClick = { onRestore(bg) }, tint = MaterialTheme.colorScheme.primary, contentDescription = "Pulihkan",
                        tooltipHint = "Pulihkan bilyet giro yang dihapus",
                        tinggi = DesktopMetrics.ctlHSm
                    )
                } else {
                    CustomIconButton(
                        icon = Icons.Default.Edit, onClick = { onEdit(bg) }, tint = MaterialTheme.colorScheme.primary, contentDescription = "Edit",
                        tooltipHint = "Edit data bilyet giro ini",
                        tinggi = DesktopMetrics.ctlHSm
                    )
                    // Only a giro still circulating or past due can be marked as cashed. Rows with
                    // CAIR, TOLAK or any other status get no cash button.
                    if (bg.status == "BEREDAR" || bg.status == "JATUH_TEMPO") {
                        CustomIconButton(
                            icon = Icons.Default.CheckCircle, onClick = { onCairkan(bg) }, tint = MaterialTheme.colorScheme.tertiary, contentDescription = "Cairkan",
                            tooltipHint = "Tandai BG ini sudah dicairkan",
                            tinggi = DesktopMetrics.ctlHSm
                        )
                    }
                    CustomIconButton(
                        icon = Icons.Default.Delete, onClick = { onDelete(bg) }, tint = MaterialTheme.colorScheme.error, contentDescription = "Hapus",
                        tooltipHint = "Hapus bilyet giro ini (masih bisa dipulihkan)",
                        tinggi = DesktopMetrics.ctlHSm
                    )
                }
            }
        },
        sel = { bg, k -> SelBilyetGiro(nilai(bg, k.key), bg, k) }
    )
}

@Composable
private fun ronaStatusBg(status: String): StatusRona {
    // Translates giro statuses into the shared colour keys used by statusRona. JATUH_TEMPO and
    // TOLAK both map to the failure palette. Any other value is passed through unchanged, so
    // "DELETED" reaches statusRona as is.
    val kunci = when (status) {
        "JATUH_TEMPO" -> "gagal"
        "CAIR" -> "lunas"
        "TOLAK" -> "gagal"
        "BEREDAR" -> "info"
        else -> status
    }
    return statusRona(kunci)
}

@Composable
private fun SelBilyetGiro(nilai: DataGridNilai, bg: BilyetGiroEntity, kolom: DataGridColumn) {
    // The deleted flag also switches the No. BG text to the error colour, so removed giros stand
    // out outside the status column too.
    val terhapus = bg.isDeleted == 1
    val warnaUtama = if (terhapus) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
    // The nilai column has no branch of its own. It lands in the else branch with the other
    // unlisted keys and is the only one drawn bold there.
    when (kolom.key) {
        "status" -> {
            // A deleted row always shows a DELETED badge, whatever its stored status. This matches
            // the value nilai gives the status column, so the badge and the cell value agree.
            if (terhapus) {
                val rona = statusRona("DELETED")
                BadgeBox("DELETED", rona.ink, rona = rona, tooltip = "BG ini sudah dihapus (bisa dipulihkan)")
            } else {
                val rona = ronaStatusBg(bg.status)
                val tip = when (bg.status) {
                    "JATUH_TEMPO" -> "Sudah melewati tanggal jatuh tempo, segera dicairkan"
                    "CAIR" -> "BG sudah dicairkan"
                    "TOLAK" -> "BG ditolak bank"
                    "BEREDAR" -> "BG masih beredar — belum dicairkan"
                    else -> "Status bilyet giro"
                }
                BadgeBox(bg.status, rona.ink, rona = rona, tooltip = tip)
            }
        }
        "tipe" -> {
            // Any tipe other than exactly "MASUK" is coloured and explained as an outgoing giro,
            // including unexpected values.
            val warna = if (bg.tipe == "MASUK") MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.secondary
            val tip = if (bg.tipe == "MASUK") "BG masuk — diterima dari pelanggan" else "BG keluar — kita menerbitkan ke supplier/pihak lain"
            BadgeBox(bg.tipe, warna, tooltip = tip)
        }
        "tanggal", "jatuhTempo" ->
            Text(if (nilai.teks.isBlank()) "—" else formatDateTimeString(nilai.teks), fontSize = DesktopMetrics.fsGrid, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
        "noBG" -> Text(if (nilai.teks.isBlank()) "—" else nilai.teks, fontSize = DesktopMetrics.fsGrid, color = warnaUtama, fontWeight = FontWeight.SemiBold)
        "sumber", "bank", "namaPenulis", "keterangan", "noTrx", "user" ->
            Text(if (nilai.teks.isBlank()) "—" else nilai.teks, fontSize = DesktopMetrics.fsGrid, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
        else -> DesktopSelAngka(if (nilai.teks.isBlank()) "—" else nilai.teks, bold = kolom.key == "nilai", warna = MaterialTheme.colorScheme.onSurface)
    }
}

/**
 * Maps a column key to the value the grid uses for display and per-column handling. Nullable
 * fields become an empty string, which the cell drawers show as "—". Only the nilai column also
 * carries the raw amount in angka next to its formatted text. For example, an amount of 1500000
 * yields formatNumber's text plus the number 1500000. An unknown key yields an empty value.
 */
private fun nilai(bg: BilyetGiroEntity, key: String): DataGridNilai = when (key) {
    "tanggal" -> DataGridNilai(bg.tanggal)
    "status" -> DataGridNilai(if (bg.isDeleted == 1) "DELETED" else bg.status)
    "sumber" -> DataGridNilai(bg.sumber)
    "bank" -> DataGridNilai(bg.bank)
    "noBG" -> DataGridNilai(bg.noBG)
    "tipe" -> DataGridNilai(bg.tipe)
    "user" -> DataGridNilai(bg.userId ?: "")
    "nilai" -> DataGridNilai(formatNumber(bg.nilai), angka = bg.nilai)
    "noTrx" -> DataGridNilai(bg.noTrx ?: "")
    "namaPenulis" -> DataGridNilai(bg.namaPenulis ?: "")
    "jatuhTempo" -> DataGridNilai(bg.jatuhTempo)
    "keterangan" -> DataGridNilai(bg.keterangan ?: "")
    else -> DataGridNilai("")
}
