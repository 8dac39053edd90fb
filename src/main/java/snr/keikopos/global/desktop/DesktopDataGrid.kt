package snr.keikopos.global.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ViewColumn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.formatNumber

/** The page sizes offered by the grids and paging bars. */
val PILIHAN_PER_HALAMAN = listOf(10, 20, 50, 100)

/** Pages needed for [totalBaris] rows at [perHalaman] a page; at least 1. */
fun totalHalaman(totalBaris: Int, perHalaman: Int): Int =
    if (perHalaman <= 0) 1 else maxOf(1, (totalBaris + perHalaman - 1) / perHalaman)

enum class DataGridAlign { AWAL, TENGAH, AKHIR }

enum class DataGridTipe { TEKS, ANGKA, TANGGAL, BADGE }

/** A grid column: [lebarSkala] is its share of the width; [tampil] whether it shows at first. */
data class DataGridColumn(
    val key: String,
    val judul: String,
    val lebarSkala: Float = 1f,
    val align: DataGridAlign = DataGridAlign.AWAL,
    val tipe: DataGridTipe = DataGridTipe.TEKS,
    val sortable: Boolean = true,
    val tampil: Boolean = true,
)

/** A cell's text, and its number ([angka]) for sorting and totals. */
data class DataGridNilai(val teks: String, val angka: Double? = null)

/**
 * What a [DesktopDataGrid] shows: its columns (order and visibility), the sort and the page. Rows
 * are told apart by [kunciBaris]; [nilaiKolom] gives a row's value for a column key. The column
 * layout and sort are saved as text with [encodeTataLetak] and restored with [applyTataLetak].
 */
class DataGridState<T>(
    kolom: List<DataGridColumn>,
    val kunciBaris: (T) -> String,
    val nilaiKolom: (T, String) -> DataGridNilai,
) {
    /**
     * The columns are copied into a snapshot list, so changes recompose the grid while the
     * caller's list stays untouched.
     */
    val kolom = mutableStateListOf<DataGridColumn>().apply { addAll(kolom) }
    /**
     * A null sort key leaves rows in the order given.
     */
    var urutKunci by mutableStateOf<String?>(null)
    var urutNaik by mutableStateOf(true)
    /**
     * Pages are 1-based. Outside the class a page is set only through pindahKeHalaman, which
     * clamps it.
     */
    var halaman by mutableIntStateOf(1)
        private set
    /**
     * The default page size is 20, the second choice.
     */
    var perHalaman by mutableIntStateOf(PILIHAN_PER_HALAMAN[1])
        private set

    val kolomTampil: List<DataGridColumn> get() = kolom.filter { it.tampil }

    fun setBarisPerHalaman(n: Int) {
        // A zero or negative size is ignored.
        if (n > 0) perHalaman = n
    }

    /** Goes to page [halaman], kept within the pages of [total] rows. */
    fun pindahKeHalaman(halaman: Int, total: Int) {
        // With 45 rows at 20 per page there are 3 pages, so page 5 becomes 3 and page 0 becomes 1.
        this.halaman = halaman.coerceIn(1, totalHalaman(total, perHalaman))
    }

    /**
     * An unknown key is ignored. The entry is replaced with a copy so the snapshot list registers
     * the change.
     */
    fun aturTampil(key: String, tampil: Boolean) {
        val i = kolom.indexOfFirst { it.key == key }
        if (i >= 0) kolom[i] = kolom[i].copy(tampil = tampil)
    }

    /** A click on a header: sorts by that column, or turns its direction round. */
    fun urutkanMenurut(key: String) {
        // A newly chosen column always starts ascending.
        if (urutKunci == key) urutNaik = !urutNaik else { urutKunci = key; urutNaik = true }
    }

    /** "kolom=noTrx:1,tanggal:1,user:0;urut=tanggal:0": the column order and visibility, the sort. */
    fun encodeTataLetak(): String =
        "kolom=" + kolom.joinToString(",") { "${it.key}:${if (it.tampil) 1 else 0}" } +
            ";urut=" + (urutKunci?.let { "$it:${if (urutNaik) 1 else 0}" } ?: "")

    /** Restores what [encodeTataLetak] wrote; unknown columns are skipped, new ones keep their place at the end. */
    fun applyTataLetak(encoded: String?) {
        // Null or blank text leaves the current layout and sort as they are.
        if (encoded.isNullOrBlank()) return
        // Sections are split at ';' and named by the text before the first '='. A section without
        // '=' gets an empty value, and a repeated name keeps its last value.
        val bagian = encoded.split(";").associate { it.substringBefore("=") to it.substringAfter("=", "") }
        // Entries without ':' are dropped. Only exactly "1" marks a column visible; anything else
        // hides it.
        val tersimpan = bagian["kolom"].orEmpty().split(",").filter { ":" in it }
            .map { it.substringBefore(":") to (it.substringAfter(":") == "1") }
        val menurutKey = kolom.associateBy { it.key }
        val urutan = tersimpan.mapNotNull { (key, tampil) -> menurutKey[key]?.copy(tampil = tampil) }
        // Columns missing from the saved text follow the saved ones, in their current order and
        // visibility.
        val baru = kolom.filter { k -> urutan.none { it.key == k.key } }
        // The list is refilled in place, so readers of state.kolom keep the same list object.
        kolom.clear()
        kolom.addAll(urutan + baru)
        val urut = bagian["urut"].orEmpty()
        // The sort is restored only for a known column. An empty or unknown "urut" leaves the
        // current sort in place.
        if (":" in urut && urut.substringBefore(":") in menurutKey) {
            urutKunci = urut.substringBefore(":")
            urutNaik = urut.substringAfter(":") == "1"
        }
    }

    /**
     * With no sort key, the list is returned as given.
     */
    internal fun urutkan(daftar: List<T>): List<T> {
        val key = urutKunci ?: return daftar
        val pembanding = Comparator<T> { a, b ->
            val x = nilaiKolom(a, key)
            val y = nilaiKolom(b, key)
            // Numbers are compared when both cells have one. Otherwise, including a mix of number
            // and none, the text is compared ignoring case.
            if (x.angka != null && y.angka != null) x.angka.compareTo(y.angka) else x.teks.compareTo(y.teks, ignoreCase = true)
        }
        // sortedWith is stable and the comparator is reversed rather than the result, so tied rows
        // keep their input order in both directions.
        return daftar.sortedWith(if (urutNaik) pembanding else pembanding.reversed())
    }
}

/**
 * One fixed width for the action cells, the column chooser and the "Total" label, so the weighted
 * columns line up across the header, rows and total.
 */
private val LEBAR_AKSI = 112.dp

/**
 * A data table: a header of the visible columns (a click sorts by a sortable one; the first cell
 * holds the column chooser), the rows with their [aksi] buttons first, a total row for the
 * [rekapKolom] keys, and with [berpagination] a paging bar. Without [totalItem] it pages over
 * [daftar] itself; with it [daftar] is already the page of [totalItem] rows and page changes are
 * passed to [onHalaman] / [onPerHalaman]. An empty [daftar] shows [judulKosong] and [subtitleKosong].
 */
@Composable
fun <T> DesktopDataGrid(
    state: DataGridState<T>,
    daftar: List<T>,
    modifier: Modifier = Modifier,
    berpagination: Boolean = true,
    rekapKolom: List<String> = emptyList(),
    judulKosong: String = "Tidak ada data",
    subtitleKosong: String? = null,
    totalItem: Int? = null,
    onHalaman: ((Int) -> Unit)? = null,
    onPerHalaman: ((Int) -> Unit)? = null,
    aksi: @Composable (T) -> Unit = {},
    sel: @Composable (T, DataGridColumn) -> Unit,
) {
    // Only visible columns are drawn; hidden ones stay in state.kolom.
    val kolom = state.kolomTampil
    val total = totalItem ?: daftar.size
    // With [totalItem], only the page passed in is sorted.
    val terurut = state.urutkan(daftar)
    // The page is clamped here for display only, so a page left out of range after the rows shrink
    // is never written to state during composition.
    val halaman = state.halaman.coerceIn(1, totalHalaman(total, state.perHalaman))
    // Paging here applies only when [totalItem] is null: page 3 at 20 per page shows sorted rows
    // 41–60.
    val baris = if (berpagination && totalItem == null) terurut.drop((halaman - 1) * state.perHalaman).take(state.perHalaman) else terurut
    Column(modifier) {
        Row(
            Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceVariant).padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The header's first cell holds the column chooser, above the action cells.
            Box(Modifier.width(LEBAR_AKSI)) { PemilihKolom(state) }
            kolom.forEach { k ->
                val penanda = if (state.urutKunci == k.key) (if (state.urutNaik) " ▲" else " ▼") else ""
                Text(
                    k.judul + penanda,
                    modifier = Modifier.weight(k.lebarSkala).padding(horizontal = 4.dp)
                        .then(if (k.sortable) Modifier.clickable { state.urutkanMenurut(k.key) } else Modifier),
                    fontSize = DesktopMetrics.fsGrid,
                    fontWeight = FontWeight.Bold,
                    textAlign = k.align.textAlign(),
                    maxLines = 1,
                )
            }
        }
        // The empty message depends on [daftar], not on [totalItem].
        if (daftar.isEmpty()) {
            Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(judulKosong, style = MaterialTheme.typography.titleSmall)
                if (subtitleKosong != null) Text(subtitleKosong, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            // fill = false lets the rows scroll within a bounded height while the block shrinks to
            // fit fewer rows, keeping the total row and paging bar in view.
            Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
                baris.forEach { item ->
                    Row(Modifier.fillMaxWidth().heightIn(min = DesktopMetrics.ctlHSm + 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.width(LEBAR_AKSI)) { aksi(item) }
                        // SelBox uses the same weight and padding as the header text, so cells sit
                        // under their headings.
                        kolom.forEach { k -> SelBox(k) { sel(item, k) } }
                    }
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                }
            }
            if (rekapKolom.isNotEmpty()) {
                Row(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceVariant).padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("Total", Modifier.width(LEBAR_AKSI).padding(horizontal = 4.dp), fontSize = DesktopMetrics.fsGrid, fontWeight = FontWeight.Bold)
                    kolom.forEach { k ->
                        SelBox(k) {
                            if (k.key in rekapKolom) {
                                // The total sums all of [daftar]: every row when paging here, only
                                // the given page with [totalItem]. A cell without a number counts
                                // as 0.
                                DesktopSelAngka(formatNumber(daftar.sumOf { state.nilaiKolom(it, k.key).angka ?: 0.0 }), bold = true, warna = MaterialTheme.colorScheme.onSurface)
                            }
                        }
                    }
                }
            }
        }
        if (berpagination) {
            val per = state.perHalaman
            // Page size is set before the jump to page 1, so the clamp uses the new size. The
            // callbacks receive the requested page and size.
            DesktopMetaBar(
                barisAwal = if (total == 0) 0 else (halaman - 1) * per + 1,
                barisAkhir = minOf(halaman * per, total),
                totalBaris = total,
                halamanEfektif = halaman,
                perHalaman = per,
                pilihanPerHalaman = PILIHAN_PER_HALAMAN,
                onPageChange = { h -> state.pindahKeHalaman(h, total); onHalaman?.invoke(h) },
                onPageSizeChange = { n -> state.setBarisPerHalaman(n); state.pindahKeHalaman(1, total); onPerHalaman?.invoke(n) },
            )
        }
    }
}

/**
 * Header text alignment matches the cell alignment from SelBox.
 */
private fun DataGridAlign.textAlign() = when (this) {
    DataGridAlign.AWAL -> TextAlign.Start
    DataGridAlign.TENGAH -> TextAlign.Center
    DataGridAlign.AKHIR -> TextAlign.End
}

@Composable
private fun RowScope.SelBox(k: DataGridColumn, isi: @Composable () -> Unit) {
    val letak = when (k.align) {
        DataGridAlign.AWAL -> Alignment.CenterStart
        DataGridAlign.TENGAH -> Alignment.Center
        DataGridAlign.AKHIR -> Alignment.CenterEnd
    }
    // The weight is the column's width share, so all cells of a column are equally wide in every
    // row.
    Box(Modifier.weight(k.lebarSkala).padding(horizontal = 4.dp), contentAlignment = letak) { isi() }
}

/** The column chooser: a menu of every column with a tick for the visible ones. */
@Composable
private fun <T> PemilihKolom(state: DataGridState<T>) {
    // The open/closed state is per chooser and is not kept in DataGridState.
    var terbuka by remember { mutableStateOf(false) }
    IconButton(onClick = { terbuka = true }) { Icon(Icons.Default.ViewColumn, contentDescription = "Atur kolom") }
    // Clicking an item toggles that column and leaves the menu open, so several columns can be
    // changed at once.
    DropdownMenu(expanded = terbuka, onDismissRequest = { terbuka = false }) {
        // Every column is listed, hidden ones included, so a hidden column can be shown again. The
        // checkbox only displays the state; the item click does the toggling.
        state.kolom.forEach { k ->
            DropdownMenuItem(
                text = { Text(k.judul) },
                leadingIcon = { Checkbox(checked = k.tampil, onCheckedChange = null) },
                onClick = { state.aturTampil(k.key, !k.tampil) },
            )
        }
    }
}

/** A number cell: [teks] right-aligned in [warna], in bold for the main amount column. */
@Composable
fun DesktopSelAngka(teks: String, bold: Boolean = false, warna: Color) {
    // The text fills the cell's width, so End alignment puts it at the cell's right edge.
    Text(
        teks,
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.End,
        fontSize = DesktopMetrics.fsGrid,
        fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
        color = warna,
        maxLines = 1,
    )
}

/**
 * The paging bar: "rows barisAwal–barisAkhir of totalBaris", the page size out of
 * [pilihanPerHalaman], and previous/next page.
 */
@Composable
fun DesktopMetaBar(
    barisAwal: Int,
    barisAkhir: Int,
    totalBaris: Int,
    halamanEfektif: Int,
    perHalaman: Int,
    pilihanPerHalaman: List<Int>,
    onPageChange: (Int) -> Unit,
    onPageSizeChange: (Int) -> Unit,
) {
    // Page count for the prev/next limits: 45 rows at 20 per page gives 3.
    val jumlahHalaman = totalHalaman(totalBaris, perHalaman)
    var menuTerbuka by remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // One line at any width: the count is cut where the controls leave it no room.
        Text("$barisAwal–$barisAkhir dari $totalBaris", Modifier.weight(1f), style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Box {
            TextButton(onClick = { menuTerbuka = true }) { Text("$perHalaman / hal") }
            DropdownMenu(expanded = menuTerbuka, onDismissRequest = { menuTerbuka = false }) {
                pilihanPerHalaman.forEach { n ->
                    DropdownMenuItem(text = { Text("$n / hal") }, onClick = { menuTerbuka = false; onPageSizeChange(n) })
                }
            }
        }
        // Disabled on page 1, and the next button is disabled on the last page, so neither ever
        // asks for a page outside 1..jumlahHalaman.
        IconButton(onClick = { onPageChange(halamanEfektif - 1) }, enabled = halamanEfektif > 1) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Halaman sebelumnya")
        }
        // The page label never wraps; only the row count, with its weight, gives up room.
        Text("Hal $halamanEfektif / $jumlahHalaman", style = MaterialTheme.typography.bodySmall, maxLines = 1, softWrap = false)
        IconButton(onClick = { onPageChange(halamanEfektif + 1) }, enabled = halamanEfektif < jumlahHalaman) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Halaman berikutnya")
        }
    }
}
