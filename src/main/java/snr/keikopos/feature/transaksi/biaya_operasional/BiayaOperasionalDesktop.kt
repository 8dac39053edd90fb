/*
 * Shows operational-cost records in a desktop data grid, with a delete or restore button on each
 * row and an optional page mode driven by the caller. The grid's remembered state reads each cell
 * through nilaiKolom and identifies each row through kunciBaris. SelBiayaOperasional draws each
 * cell from the value nilaiKolom gives it. Column keys are plain strings, so one key must read the
 * same across the column list, nilaiKolom, the cell renderer and rekapKolom. The grid layout is
 * loaded once when the state is built, then re-encoded on every composition and saved whenever its
 * encoded form changes.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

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
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.theme.statusRona

/**
 * Tabel biaya operasional versi desktop.
 *
 * Pagination opsional dikendalikan dari layar pemanggil ([halamanLuar]/[totalLuar]). Tata letak grid dipulihkan dari dan
 * disimpan ke [AppSettingService] lewat kunci khusus layar ini.
 */
@Composable
fun BiayaOperasionalDesktopGrid(
    daftar: List<BiayaOperasionalModel>,
    onDelete: (BiayaOperasionalModel) -> Unit,
    onUndelete: (BiayaOperasionalModel) -> Unit,
    modifier: Modifier = Modifier,
    halamanLuar: Int? = null,
    totalLuar: Int = 0,
    perHalamanLuar: Int = 0,
    onHalaman: ((Int) -> Unit)? = null,
    onPerHalaman: ((Int) -> Unit)? = null
) {
    // Remembered without keys, so one service instance serves both the layout read at creation and
    // every later save.
    val service = remember { AppSettingService() }
    // This one key is used for both the read and the write, so renaming it orphans any layout
    // already saved.
    val kunciTataLetak = "desktop_grid_layout_biaya_operasional"
    // The list is rebuilt on every recomposition, but the remembered state below keeps the list
    // from the first composition, so edits here take effect only when the grid enters composition
    // afresh.
    val kolom = listOf(
        DataGridColumn("status", "Status", lebarSkala = 0.80f, align = DataGridAlign.TENGAH, tipe = DataGridTipe.BADGE, false),
        DataGridColumn("noTrx", "No. Transaksi", lebarSkala = 1.30f, tipe = DataGridTipe.TEKS),
        DataGridColumn("tanggal", "Tanggal", lebarSkala = 1.10f, tipe = DataGridTipe.TANGGAL),
        DataGridColumn("namaBiaya", "Jenis Biaya", lebarSkala = 1.60f),
        DataGridColumn("kodeAkun", "Akun", lebarSkala = 1.10f),
        DataGridColumn("tunai", "Tunai", lebarSkala = 0.90f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA, tampil = false),
        DataGridColumn("nonTunai", "Non-Tunai", lebarSkala = 0.90f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA, tampil = false),
        DataGridColumn("bank", "Bank", lebarSkala = 0.90f, tampil = false),
        DataGridColumn("jumlah", "Jumlah", lebarSkala = 1.00f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
        DataGridColumn("keterangan", "Keterangan", lebarSkala = 1.50f),
        DataGridColumn("lokasi", "Lokasi", lebarSkala = 0.80f, align = DataGridAlign.TENGAH, tampil = false),
        DataGridColumn("user", "Oleh", lebarSkala = 0.90f, tampil = false)
    )
    // Built once per composition slot, and the saved layout is applied before the first
    // encodeTataLetak call, so that first encoding reflects the restored layout rather than the
    // defaults.
    val state = remember {
        // kunciBaris uses id and falls back to noTrx, so a record with a blank id and a null noTrx
        // gets an empty string as its key.
        DataGridState<BiayaOperasionalModel>(kolom, kunciBaris = { k -> kunciBaris(k) }, nilaiKolom = { k, key -> nilaiKolom(k, key) }).also {
            it.applyTataLetak(service.getItem(kunciTataLetak))
        }
    }
    // Persist preferensi tata letak saat berubah.
    val tataLetak = state.encodeTataLetak()
    // Keyed on the encoded string, the effect runs when the grid enters composition, writing back
    // the layout just loaded, and again only when the encoding changes; runCatching drops any
    // exception from setItem.
    LaunchedEffect(tataLetak) { runCatching { service.setItem(kunciTataLetak, tataLetak) } }

    // Sinkronkan harapan pagination halaman server ke state.
    if (halamanLuar != null && perHalamanLuar > 0) {
        // Because this effect sits inside the if, it is cancelled when halamanLuar becomes null or
        // perHalamanLuar drops to zero, and it restarts whenever the page, page size or total
        // changes.
        LaunchedEffect(halamanLuar, perHalamanLuar, totalLuar) {
            // The page size is set before the page move, so the move is made under the new size.
            state.setBarisPerHalaman(perHalamanLuar)
            // The caller's totalLuar is passed along with the page number, since in server paging
            // daftar holds only the current page and cannot give the total itself.
            state.pindahKeHalaman(halamanLuar, totalLuar)
        }
    }

    // Passing totalItem only when halamanLuar is set switches the grid into server paging; with
    // null it pages over daftar itself.
    DesktopDataGrid(
        state = state,
        daftar = daftar,
        modifier = modifier,
        true,
        rekapKolom = listOf("jumlah", "tunai", "nonTunai"),
        judulKosong = "Tidak ada data histori",
        subtitleKosong = "Biaya operasional yang dicatat akan muncul di sini.",
        totalItem = if (halamanLuar != null) totalLuar else null,
        onHalaman = onHalaman,
        onPerHalaman = onPerHalaman,
        sel = { item, k -> SelBiayaOperasional(nilaiKolom(item, k.key), item, k) },
        aksi = { item ->
            // Hapus lunak: biaya yang terhapus masih bisa dipulihkan.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The same isDeleted flag also drives the status badge, so a row shows Restore
                // exactly when its badge reads DELETED.
                if (item.isDeleted) {
                    // Each callback is remembered against both the handler and the item, so the
                    // lambda is only recreated when either of them changes.
                    CustomIconButton(
                        icon = Icons.Default.Restore,
                        onClick = remember(onUndelete, item) { { onUndelete(item) } },
                        contentDescription = "Pulihkan",
                        tint = MaterialTheme.colorScheme.primary,
                        size = DesktopMetrics.ctlHSm,
                        tooltip = "Batalkan penghapusan biaya ini",
                    )
                } else {
                    // Delete passes the whole item to onDelete; this grid does not remove the row
                    // or change its flag itself, so the row updates only when the caller supplies
                    // a changed daftar.
                    CustomIconButton(
                        icon = Icons.Default.Delete,
                        onClick = remember(onDelete, item) { { onDelete(item) } },
                        contentDescription = "Hapus",
                        tint = MaterialTheme.colorScheme.error,
                        size = DesktopMetrics.ctlHSm,
                        tooltip = "Hapus biaya ini (masih bisa dipulihkan)",
                    )
                }
            }
        }
    )
}

/** Sel biaya operasional; gaya tampilan ditentukan oleh key kolom. */
@Composable
private fun SelBiayaOperasional(nilai: DataGridNilai, item: BiayaOperasionalModel, kolom: DataGridColumn) {
    // Read from the item rather than from the cell value, so the tooltip and the noTrx colour
    // follow the record even when the status column is hidden.
    val terhapus = item.isDeleted
    // Keys not listed fall through to DesktopSelAngka, which covers tunai, nonTunai and jumlah;
    // only jumlah is bold. Their text arrives already formatted by nilaiKolom, and null amounts
    // carry 0.0 as their sort value.
    when (kolom.key) {
        "status" -> {
            // The text passed here is always DELETED or AKTIF, the only two values nilaiKolom
            // produces for the status column.
            val rona = statusRona(nilai.teks)
            // The badge text and its tooltip both derive from isDeleted, so they cannot disagree
            // for the same row.
            BadgeBox(
                text = nilai.teks,
                ink = rona.ink,
                tooltip = if (terhapus) "Biaya ini sudah dihapus (bisa dipulihkan)" else "Biaya aktif",
                rona = rona
            )
        }

        "tanggal" -> Text(if (nilai.teks.isBlank()) "—" else nilai.teks.formatDateTimeString(), fontSize = DesktopMetrics.fsGrid, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
        "noTrx" -> Text(
            nilai.teks.ifBlank { "—" },
            fontSize = DesktopMetrics.fsGrid,
            fontWeight = FontWeight.SemiBold,
            color = if (terhapus) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
        )

        "namaBiaya" -> Text(nilai.teks.ifBlank { "—" }, fontSize = DesktopMetrics.fsGrid, fontWeight = FontWeight.Medium, color = MaterialTheme.colorScheme.onSurface, maxLines = 1)
        "kodeAkun" -> Text(nilai.teks.ifBlank { "—" }, fontSize = DesktopMetrics.fsGrid, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
        "keterangan", "lokasi", "bank", "user" -> Text(nilai.teks.ifBlank { "—" }, fontSize = DesktopMetrics.fsGrid, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
        else -> DesktopSelAngka(nilai.teks.ifBlank { "—" }, bold = kolom.key == "jumlah", warna = MaterialTheme.colorScheme.onSurface)
    }
}

/** Mengekstrak [DataGridNilai] kolom [key] dari satu biaya operasional, kolom angka membawa nilai numeriknya untuk penyortiran. */
private fun nilaiKolom(k: BiayaOperasionalModel, key: String): DataGridNilai = when (key) {
    "status" -> DataGridNilai(if (k.isDeleted) "DELETED" else "AKTIF")
    "noTrx" -> DataGridNilai(k.noTrx ?: "")
    "tanggal" -> DataGridNilai(k.tanggal ?: "")
    "namaBiaya" -> DataGridNilai(k.namaBiaya ?: "")
    "kodeAkun" -> DataGridNilai(k.kodeAkun ?: "")
    "keterangan" -> DataGridNilai(k.keterangan ?: "")
    "bank" -> DataGridNilai(k.bank ?: "")
    "user" -> DataGridNilai(k.userId ?: "")
    "lokasi" -> DataGridNilai(k.lokasi ?: "")
    "tunai" -> DataGridNilai(k.tunai.formatNumber(), k.tunai ?: 0.0)
    "nonTunai" -> DataGridNilai(k.nonTunai.formatNumber(), k.nonTunai ?: 0.0)
    "jumlah" -> DataGridNilai(k.jumlah.formatNumber(), k.jumlah ?: 0.0)
    else -> DataGridNilai("")
}

/** Kunci baris stabil: `id`, jatuh ke nomor transaksi bila `id` kosong. */
private fun kunciBaris(k: BiayaOperasionalModel): String =
    k.id.ifBlank { k.noTrx.orEmpty() }
