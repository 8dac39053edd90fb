/*
 * Builds the supplier-debt payment history grid on top of the shared desktop data grid. It defines
 * the columns and a remembered grid state that loads the saved column layout at start and writes
 * it back whenever it changes. An effect keeps the grid's page in step with the page the caller
 * holds. One function, nilai, feeds both the state (as nilaiKolom) and the cell renderer, so what
 * a cell shows and what the state reads for a key agree. Page and page-size clicks are not handled
 * here; they go straight out through onPageChange and onPageSizeChange.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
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
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel

/**
 * Desktop grid of supplier-debt payments: one page ([currentPage] of [totalCount] rows, paged by the
 * caller), each with its purchase note from [historyFaktur]. A click on a row's number goes to
 * [onDetail]; a live row offers delete, a deleted row restore, both through [onEdit].
 */
@Composable
fun PelunasanHutangDesktopGrid(
    historyList: List<HutangModel>,
    historyFaktur: Map<String, BeliHeadModel>,
    onDetail: (HutangModel) -> Unit,
    onEdit: (HutangModel) -> Unit,
    modifier: Modifier = Modifier,
    totalCount: Int,
    onPageChange: (Int) -> Unit,
    onPageSizeChange: (Int) -> Unit,
    currentPage: Int,
    historyPageSize: Int,
) {
    // Remembered, so one settings service serves this grid across recompositions, both for loading
    // the saved layout and for storing changes.
    val appSettings = remember { AppSettingService() }
    // Settings key of this grid's column layout. It differs from the receivable grid's key, so
    // each grid keeps its own layout.
    val keyLayout = "desktop_grid_layout_pelunasan_hutang"
    // Column keys must match the branches of nilai; a key with no branch shows an empty cell.
    // lebarSkala sets relative widths, and Oleh starts hidden (tampil = false).
    val kolom = listOf(
        DataGridColumn("noTrx", "No. Trx", lebarSkala = 1.2f),
        DataGridColumn("tanggal", "Tanggal", lebarSkala = 1.1f, tipe = DataGridTipe.TANGGAL),
        DataGridColumn("supplier", "Supplier", lebarSkala = 1.4f),
        DataGridColumn("faktur", "Faktur", lebarSkala = 1.2f),
        DataGridColumn("bayar", "Bayar", lebarSkala = 1f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
        DataGridColumn("metode", "Metode", lebarSkala = 0.8f, align = DataGridAlign.TENGAH),
        DataGridColumn("keterangan", "Keterangan", lebarSkala = 1.4f),
        DataGridColumn("user", "Oleh", lebarSkala = 0.9f, tampil = false),
    )
    // Built once, with the saved layout applied before the first draw. Rows are keyed by id, so
    // ids must be unique within a page.
    val gridState = remember {
        DataGridState<HutangModel>(
            kolom = kolom,
            kunciBaris = { it.id },
            nilaiKolom = { h, key -> nilai(h, historyFaktur[h.id], key) },
        ).also { it.applyTataLetak(appSettings.getItem(keyLayout)) }
    }
    // Encoded on every composition. The effect below is keyed on this string, so it writes to
    // settings only when the layout text changes, and runCatching keeps a failed write from
    // breaking the screen.
    val encodedLayout = gridState.encodeTataLetak()
    LaunchedEffect(encodedLayout) {
        runCatching { appSettings.setItem(keyLayout, encodedLayout) }
    }
    // The page comes from the view model; the grid's own page follows it.
    LaunchedEffect(currentPage, historyPageSize, totalCount) {
        // The page size is set before the page move, so the move to currentPage is made under the
        // size that page number belongs to.
        gridState.setBarisPerHalaman(historyPageSize); gridState.pindahKeHalaman(currentPage, totalCount)
    }

    // daftar holds only the current page, while totalItem counts all pages for the page bar.
    // rekapKolom names bayar, the one column whose value in nilai also carries a raw number.
    DesktopDataGrid(
        state = gridState, daftar = historyList, modifier = modifier, berpagination = true,
        rekapKolom = listOf("bayar"),
        judulKosong = "Tidak ada data histori",
        totalItem = totalCount,
        onHalaman = onPageChange,
        onPerHalaman = onPageSizeChange,
        aksi = { h ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A row shows exactly one action, chosen by isDeleted. Both actions call onEdit,
                // so the caller must decide from the row's isDeleted whether to delete or restore.
                if (h.isDeleted) {
                    CustomIconButton(Icons.Default.Restore, { onEdit(h) }, description = "Pulihkan",
                        tint = MaterialTheme.colorScheme.primary, size = DesktopMetrics.ctlHSm)
                } else {
                    CustomIconButton(Icons.Default.Delete, { onEdit(h) }, description = "Hapus",
                        tint = MaterialTheme.colorScheme.error, size = DesktopMetrics.ctlHSm)
                }
            }
        },
        sel = { h, k ->
            val teks = nilai(h, historyFaktur[h.id], k.key).teks
            when (k.key) {
                "bayar" -> DesktopSelAngka(teks, bold = true, warna = MaterialTheme.colorScheme.onSurface)
                "noTrx" -> Text(
                    teks, modifier = Modifier.clickable { onDetail(h) }, fontSize = DesktopMetrics.fsGrid,
                    fontWeight = FontWeight.SemiBold,
                    color = if (h.isDeleted) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                )
                else -> Text(teks, fontSize = DesktopMetrics.fsGrid, maxLines = 1)
            }
        },
    )
}

/**
 * Maps one row and column key to a cell value. Supplier "S01" with name "Toko A" gives "S01 - Toko
 * A", and with no name just "S01". metodeBayar null gives "TUNAI", and "transfer" gives
 * "TRANSFER". A null bayar gives 0.0 both as text and as the number. A missing purchase note gives
 * an empty string.
 */
private fun nilai(h: HutangModel, faktur: BeliHeadModel?, key: String): DataGridNilai = when (key) {
    "noTrx" -> DataGridNilai(h.noTrx)
    "tanggal" -> DataGridNilai(formatDateTimeString(h.tanggal))
    "supplier" -> DataGridNilai(listOfNotNull(h.supplier, h.namaSupplier).joinToString(" - "))
    "faktur" -> DataGridNilai(faktur?.noTrx.orEmpty())
    "bayar" -> DataGridNilai(formatNumber(h.bayar ?: 0.0), h.bayar ?: 0.0)
    "metode" -> DataGridNilai((h.metodeBayar ?: "tunai").uppercase())
    "keterangan" -> DataGridNilai(h.keterangan.orEmpty())
    "user" -> DataGridNilai(h.userId.orEmpty())
    else -> DataGridNilai("")
}
