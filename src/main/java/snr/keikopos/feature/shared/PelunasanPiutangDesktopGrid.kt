/*
 * Builds the receivable receipt history grid much like the debt grid: the saved column layout is
 * loaded once and written back on change, the grid page follows the caller's page, and
 * nilaiPiutang supplies each cell's value. Unlike the debt grid, the date stays raw in the value
 * and is formatted only when drawn. Blank cells show a dash, and a Status badge column takes its
 * text from isDeleted.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.data.AppSettingService
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.global.desktop.DesktopSelAngka
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatNumber
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.theme.statusRona

/**
 * Desktop grid of receivable receipts, paged from outside ([currentPage], [pageSize], [totalCount]);
 * [faktur] gives each receipt's sales note by receipt id. The number opens [onViewDetail]; the row
 * action ([onAction]) is Hapus on a live receipt and Pulihkan on a deleted one.
 */
@Composable
fun PelunasanPiutangDesktopGrid(
    orders: List<PiutangModel>,
    faktur: Map<String, JualHeadModel>,
    onViewDetail: (PiutangModel) -> Unit,
    onAction: (PiutangModel) -> Unit,
    modifier: Modifier = Modifier,
    totalCount: Int,
    onPageChange: (Int) -> Unit,
    onPageSizeChange: (Int) -> Unit,
    currentPage: Int,
    pageSize: Int,
) {
    // One settings service per grid instance, kept across recompositions.
    val simpanan = remember { AppSettingService() }
    // Layout key for this grid alone, separate from the debt grid's key.
    val kunciTataLetak = "desktop_grid_layout_penerimaan_piutang"
    // Columns are passed positionally as key, title and width scale. Status is drawn as a badge
    // and cannot be sorted, and Oleh starts hidden.
    val kolom = listOf(
        DataGridColumn("noTrx", "No. Transaksi", 1.4f),
        DataGridColumn("tanggal", "Tanggal", 1.1f, tipe = DataGridTipe.TANGGAL),
        DataGridColumn("customer", "Customer", 1.6f),
        DataGridColumn("faktur", "Faktur", 1.2f),
        DataGridColumn("bayar", "Bayar", 1.1f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
        DataGridColumn("metode", "Metode", 0.9f, align = DataGridAlign.TENGAH),
        DataGridColumn("user", "Oleh", 0.9f, tampil = false),
        DataGridColumn("status", "Status", 0.8f, align = DataGridAlign.TENGAH, tipe = DataGridTipe.BADGE, sortable = false),
    )
    // faktur is read through the latest map on each call, so reloaded history shows its notes.
    val fakturTerkini by rememberUpdatedState(faktur)
    // Built once, with the saved layout applied. Its value lambda reads fakturTerkini rather than
    // the first faktur map, so the state sees later maps without being rebuilt. Rows are keyed by
    // id.
    val state = remember {
        DataGridState<PiutangModel>(kolom, { it.id }) { p, key -> nilaiPiutang(p, fakturTerkini[p.id], key) }
            .also { it.applyTataLetak(simpanan.getItem(kunciTataLetak)) }
    }
    // Encoded on every composition but written only when the text changes; runCatching swallows a
    // failing write.
    val tataLetak = state.encodeTataLetak()
    LaunchedEffect(tataLetak) { runCatching { simpanan.setItem(kunciTataLetak, tataLetak) } }
    // Page size first, then the page, so when the caller changes both, the move is made under the
    // new size.
    LaunchedEffect(currentPage, pageSize, totalCount) {
        state.setBarisPerHalaman(pageSize); state.pindahKeHalaman(currentPage, totalCount)
    }

    // The list is one page; totalCount counts all pages and drives the page bar. Page and size
    // clicks go straight to the caller.
    DesktopDataGrid(
        state = state,
        daftar = orders,
        modifier = modifier,
        berpagination = true,
        rekapKolom = listOf("bayar"),
        judulKosong = "Tidak ada data histori",
        totalItem = totalCount,
        onHalaman = onPageChange,
        onPerHalaman = onPageSizeChange,
        aksi = { p ->
            if (p.isDeleted) {
                // Deleted receipts get Pulihkan and live ones Hapus. Both call onAction, which
                // must tell the two apart from isDeleted.
                CustomIconButton(Icons.Default.Restore, { onAction(p) }, contentDescription = "Pulihkan",
                    tint = MaterialTheme.colorScheme.primary, size = DesktopMetrics.ctlHSm)
            } else {
                CustomIconButton(Icons.Default.Delete, { onAction(p) }, contentDescription = "Hapus",
                    tint = MaterialTheme.colorScheme.error, size = DesktopMetrics.ctlHSm)
            }
        },
        sel = { p, k ->
            val nilai = nilaiPiutang(p, faktur[p.id], k.key)
            when (k.key) {
                "status" -> statusRona(nilai.teks).let { BadgeBox(nilai.teks, it.ink, it) }
                "noTrx" -> Text(nilai.teks, fontSize = DesktopMetrics.fsGrid, fontWeight = FontWeight.SemiBold,
                    color = if (p.isDeleted) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                    modifier = Modifier.clickable { onViewDetail(p) })
                "bayar" -> DesktopSelAngka(nilai.teks, bold = true, warna = MaterialTheme.colorScheme.onSurface)
                "tanggal" -> Text(formatDateTimeString(nilai.teks), fontSize = DesktopMetrics.fsGrid, maxLines = 1)
                else -> Text(nilai.teks.ifBlank { "—" }, fontSize = DesktopMetrics.fsGrid, maxLines = 1)
            }
        },
    )
}

/**
 * Raw values per key. tanggal stays unformatted here because the cell formats it. A null metode
 * becomes empty here and is drawn as "—". Customer "C01" with name "Toko B" gives "C01 - Toko B".
 * status is "DELETED" when isDeleted and "AKTIF" otherwise, and the cell passes it to statusRona
 * for the badge colours. A null bayar gives 0.0.
 */
private fun nilaiPiutang(p: PiutangModel, faktur: JualHeadModel?, key: String): DataGridNilai = when (key) {
    "noTrx" -> DataGridNilai(p.noTrx)
    "tanggal" -> DataGridNilai(p.tanggal.orEmpty())
    "customer" -> DataGridNilai(listOfNotNull(p.customer, p.namaCustomer).joinToString(" - "))
    "faktur" -> DataGridNilai(faktur?.noTrx.orEmpty())
    "bayar" -> DataGridNilai(formatNumber(p.bayar ?: 0.0), p.bayar ?: 0.0)
    "metode" -> DataGridNilai(p.metodeBayar.orEmpty())
    "user" -> DataGridNilai(p.userId.orEmpty())
    "status" -> DataGridNilai(if (p.isDeleted) "DELETED" else "AKTIF")
    else -> DataGridNilai("")
}
