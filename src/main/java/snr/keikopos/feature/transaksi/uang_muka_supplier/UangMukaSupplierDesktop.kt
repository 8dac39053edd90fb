/*
 * Shows the supplier down payments as a desktop data grid with a totals row, per-row action
 * buttons and custom-drawn cells. UangMukaSupplierDesktopGrid defines the columns and a remembered
 * DataGridState whose nilaiKolom callback calls nilaiGrid. The same nilaiGrid call feeds
 * SelUangMuka for each cell, so the state and the drawn cells read values through one key-to-value
 * mapping. The user's grid layout is read from AppSettingService once, when the state is created,
 * and is written back whenever its encoded form changes.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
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
import snr.keikopos.db.entities.UangMukaSupplierEntity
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
import snr.keikopos.theme.statusRona

/**
 * Varian desktop dari daftar uang muka supplier: data-grid generik.
 */
@Composable
fun UangMukaSupplierDesktopGrid(
    daftar: List<UangMukaSupplierEntity>,
    onEdit: (UangMukaSupplierEntity) -> Unit,
    onDelete: (UangMukaSupplierEntity) -> Unit,
    onRestore: (UangMukaSupplierEntity) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Wrapped in remember so one service instance lasts across recompositions instead of being
    // rebuilt on each one.
    val penyimpan = remember { AppSettingService() }
    // The same key is used to read the layout at state creation and to write it in the effect
    // below, so the two must stay identical.
    val kunciTataLetak = "desktop_grid_layout_uang_muka_supplier"

    // noTrx/noRef/user tidak ditampilkan secara default, bisa dinyalakan user & diingat via preferensi.
    val daftarKolom = listOf(
        DataGridColumn("status", "Status", lebarSkala = 0.8f, align = DataGridAlign.TENGAH, tipe = DataGridTipe.BADGE, sortable = false),
        DataGridColumn("tanggal", "Tanggal", lebarSkala = 1.1f, tipe = DataGridTipe.TANGGAL),
        DataGridColumn("supplier", "Supplier", lebarSkala = 1.8f),
        DataGridColumn("noTrx", "No. Transaksi", lebarSkala = 1.2f, tampil = false),
        DataGridColumn("noRef", "No. Ref", lebarSkala = 1.0f, tampil = false),
        DataGridColumn("metodeBayar", "Metode", lebarSkala = 0.9f, align = DataGridAlign.TENGAH),
        DataGridColumn("jumlah", "Nilai DP", lebarSkala = 1.0f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
        DataGridColumn("sudahDigunakan", "Terpakai", lebarSkala = 1.0f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
        DataGridColumn("sisa", "Sisa", lebarSkala = 1.0f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
        DataGridColumn("keterangan", "Keterangan", lebarSkala = 1.5f),
        DataGridColumn("user", "Oleh", lebarSkala = 0.9f, tampil = false),
    )
    // remember has no keys, so this block, including applying the stored layout, runs only on
    // first composition; later recompositions reuse the state and do not reread preferences.
    val keadaan = remember {
        DataGridState<UangMukaSupplierEntity>(
            kolom = daftarKolom,
            kunciBaris = { it.id },
            nilaiKolom = { item, kunci -> item.nilaiGrid(kunci) }
        ).apply {
            // terapkan preferensi grid user yang tersimpan (kalau ada)
            applyTataLetak(penyimpan.getItem(kunciTataLetak))
        }
    }
    // This is re-encoded on every recomposition, but LaunchedEffect is keyed on the string, so a
    // save is launched only when the encoded layout actually differs from the last one.
    val tataLetak = keadaan.encodeTataLetak()
    LaunchedEffect(tataLetak) {
        // simpan tata letak terbaru; kegagalan simpan diabaikan.
        runCatching { penyimpan.setItem(kunciTataLetak, tataLetak) }
    }

    // kolom uang (nilai DP / terpakai / sisa) dijumlah di baris total.
    val kolomAngka = listOf("jumlah", "sudahDigunakan", "sisa")

    // rekapKolom lists the three money keys, whose nilaiGrid values carry the raw Double as well
    // as the formatted text. Deleted rows get a restore action only, and all other rows get edit
    // and delete.
    DesktopDataGrid(
        state = keadaan,
        daftar = daftar,
        modifier = modifier,
        berpagination = true,
        rekapKolom = kolomAngka,
        judulKosong = "Belum ada uang muka supplier",
        subtitleKosong = "DP/termin yang dicatat akan muncul di sini beserta sisanya.",
        aksi = { item ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only the exact value 1 counts as deleted; 0 or any other value shows the edit
                // and delete buttons.
                if (item.isDeleted == 1) {
                    CustomIconButton(
                        Icons.Default.Restore,
                        onClick = { onRestore(item) },
                        tekan = "Pulihkan",
                        warna = MaterialTheme.colorScheme.primary,
                        ukuranMinimum = DesktopMetrics.ctlHSm,
                        keterangan = "Pulihkan uang muka yang dihapus"
                    )
                } else {
                    CustomIconButton(
                        Icons.Default.Edit,
                        onClick = { onEdit(item) },
                        tekan = "Edit",
                        warna = MaterialTheme.colorScheme.primary,
                        ukuranMinimum = DesktopMetrics.ctlHSm,
                        keterangan = "Edit uang muka supplier ini"
                    )
                    CustomIconButton(
                        Icons.Default.Delete,
                        onClick = { onDelete(item) },
                        tekan = "Hapus",
                        warna = MaterialTheme.colorScheme.error,
                        ukuranMinimum = DesktopMetrics.ctlHSm,
                        keterangan = "Hapus uang muka supplier ini (masih bisa dipulihkan)"
                    )
                }
            }
        },
        sel = { item, k -> SelUangMuka(item.nilaiGrid(k.key), item, k) }
    )
}

// sel kustom: badge status, sisa diwarnai (masih ada sisa = error, habis = tertiary).
@Composable
private fun SelUangMuka(
    nilai: DataGridNilai,
    item: UangMukaSupplierEntity,
    kolom: DataGridColumn,
) {
    // The deleted flag uses the same isDeleted == 1 test as the action column and nilaiGrid, so
    // the badge, the red supplier name and the buttons stay consistent.
    val dihapus = item.isDeleted == 1
    // A blank raw value marks the cell as empty: the date column then shows the em dash and skips
    // formatDateTimeString.
    val disabled = nilai.teks.isBlank()
    // In the sisa column a null angka counts as 0. For example, a remainder of 150000 is drawn in
    // the error colour and 0 in tertiary. Keys without their own branch (noTrx, jumlah,
    // sudahDigunakan) fall to DesktopSelAngka, and only jumlah is bold.
    val teks = nilai.teks.ifBlank { "—" } // placeholder tengah (em dash)
    when (kolom.key) {
        "status" -> {
            // The badge colour comes from the raw status code that nilaiGrid produces (DELETED,
            // LUNAS or AKTIF).
            val rona = statusRona(nilai.teks)
            BadgeBox(
                text = nilai.teks, // string mentah, BUKAN `teks` yang mungkin sudah di-placeholder "—"
                ink = rona.ink,
                tooltip = when {
                    // The checks run in the same order as in nilaiGrid, so a deleted row whose DP
                    // is fully used still gets the deleted tooltip rather than the paid-off one.
                    dihapus -> "Uang muka ini sudah dihapus (bisa dipulihkan)"
                    item.lunas -> "DP sudah habis terpakai seluruhnya"
                    else -> "DP masih punya sisa yang belum terpakai"
                },
                rona = rona
            )
        }
        "sisa" -> DesktopSelAngka(
            teks = teks,
            bold = true,
            warna = if ((nilai.angka ?: 0.0) > 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.tertiary
        )
        "tanggal" -> Text(
            text = if (disabled) teks else nilai.teks.formatDateTimeString(),
            fontSize = DesktopMetrics.fsGrid,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1
        )
        "supplier" -> Text(
            text = teks,
            fontWeight = FontWeight.Medium,
            fontSize = DesktopMetrics.fsGrid,
            color = if (dihapus) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            maxLines = 1
        )
        "metodeBayar", "keterangan", "noRef", "user" -> Text(
            text = teks,
            fontSize = DesktopMetrics.fsGrid,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1
        )
        else -> DesktopSelAngka(
            teks = teks,
            bold = kolom.key == "jumlah",
            warna = MaterialTheme.colorScheme.onSurface
        )
    }
}

/** Nilai teks + angka untuk SUATU kolom grid dari UangMukaSupplierEntity. */
private fun UangMukaSupplierEntity.nilaiGrid(kunci: String): DataGridNilai = when (kunci) {
    "tanggal" -> DataGridNilai(tanggal)
    "supplier" -> DataGridNilai(namaSupplier?.takeIf { it.isNotBlank() } ?: supplier)
    "noTrx" -> DataGridNilai(noTrx.orEmpty())
    "noRef" -> DataGridNilai(noRef.orEmpty())
    "metodeBayar" -> DataGridNilai(metodeBayar)
    "status" -> DataGridNilai(
        when {
            // Deleted takes precedence over lunas, which takes precedence over active. Elsewhere
            // in this mapping, supplier falls back to the supplier field when namaSupplier is null
            // or blank. Any key that is not listed yields empty text, which the cell draws as an
            // em dash.
            isDeleted == 1 -> "DELETED"
            lunas -> "LUNAS"
            else -> "AKTIF"
        }
    ) // kode mentah, sel khusus merender badge + tooltip
    "jumlah" -> DataGridNilai(jumlah.formatNumber(), jumlah)
    "sudahDigunakan" -> DataGridNilai(sudahDigunakan.formatNumber(), sudahDigunakan)
    "sisa" -> DataGridNilai(sisa.formatNumber(), sisa)
    "keterangan" -> DataGridNilai(keterangan.orEmpty())
    "user" -> DataGridNilai(userId.orEmpty())
    else -> DataGridNilai("")
}
