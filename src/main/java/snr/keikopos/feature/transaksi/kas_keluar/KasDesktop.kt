/*
 * Shows cash-in and cash-out transaction histories in a desktop data grid, with both model types
 * passed through one generic grid as per-field accessor lambdas. The two public wrappers differ
 * only in model type and layout key suffix. The private grid builds the columns, a remembered
 * DataGridState whose values come from nilaiKolom, and the row action buttons. Column layout is
 * loaded from AppSettingService when the state is created and saved again whenever its encoded
 * form changes. When a page number comes from outside, the page, page size and total are pushed
 * into the state and the caller owns the paging.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.MaterialTheme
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
import snr.keikopos.models.KasKeluarModel
import snr.keikopos.models.KasMasukModel
import snr.keikopos.theme.statusRona

/**
 * Daftar histori kas masuk mode desktop berupa data grid. Halaman dapat dikendalikan dari luar
 * lewat [halamanLuar], [totalLuar] dan [perHalamanLuar].
 */
@Composable
fun KasMasukDesktopGrid(
    daftar: List<KasMasukModel>,
    onEdit: (KasMasukModel) -> Unit,
    onDelete: (KasMasukModel) -> Unit,
    onUndelete: (KasMasukModel) -> Unit,
    modifier: Modifier = Modifier,
    halamanLuar: Int? = null,
    totalLuar: Int = 0,
    perHalamanLuar: Int = 0,
    onHalaman: ((Int) -> Unit)? = null,
    onPerHalaman: ((Int) -> Unit)? = null,
) = KasDesktopGrid(
    kunci = "kas_masuk", daftar = daftar,
    idBaris = { if (it.id.isNotBlank()) it.id else (it.noTrx ?: "") },
    noTrx = { it.noTrx }, tanggal = { it.tanggal }, kodeAkun = { it.kodeAkun },
    jumlah = { it.jumlah }, keterangan = { it.keterangan }, user = { it.userId },
    lokasi = { it.lokasi }, terhapus = { it.isDeleted },
    onEdit = onEdit, onDelete = onDelete, onUndelete = onUndelete, modifier = modifier,
    halamanLuar = halamanLuar,
    totalLuar = totalLuar, perHalamanLuar = perHalamanLuar, onHalaman = onHalaman, onPerHalaman = onPerHalaman,
)

/**
 * Cash-out counterpart of KasMasukDesktopGrid with the key "kas_keluar", so each list saves its
 * own column layout; when id is blank the row key falls back to noTrx, and to "" if that is null.
 */
@Composable
fun KasKeluarDesktopGrid(
    daftar: List<KasKeluarModel>,
    onEdit: (KasKeluarModel) -> Unit,
    onDelete: (KasKeluarModel) -> Unit,
    onUndelete: (KasKeluarModel) -> Unit,
    modifier: Modifier = Modifier,
    halamanLuar: Int? = null,
    totalLuar: Int = 0,
    perHalamanLuar: Int = 0,
    onHalaman: ((Int) -> Unit)? = null,
    onPerHalaman: ((Int) -> Unit)? = null,
) = KasDesktopGrid(
    kunci = "kas_keluar", daftar = daftar,
    idBaris = { if (it.id.isNotBlank()) it.id else (it.noTrx ?: "") },
    noTrx = { it.noTrx }, tanggal = { it.tanggal }, kodeAkun = { it.kodeAkun },
    jumlah = { it.jumlah }, keterangan = { it.keterangan }, user = { it.userId },
    lokasi = { it.lokasi }, terhapus = { it.isDeleted },
    onEdit = onEdit, onDelete = onDelete, onUndelete = onUndelete, modifier = modifier,
    halamanLuar = halamanLuar,
    totalLuar = totalLuar, perHalamanLuar = perHalamanLuar, onHalaman = onHalaman, onPerHalaman = onPerHalaman,
)

/**
 * T can be any model, because every field is read only through the accessor lambdas; a non-null
 * halamanLuar switches the grid to externally counted paging.
 */
@Composable
private fun <T> KasDesktopGrid(
    kunci: String,
    daftar: List<T>,
    idBaris: (T) -> String,
    noTrx: (T) -> String?,
    tanggal: (T) -> String?,
    kodeAkun: (T) -> String?,
    jumlah: (T) -> Double?,
    keterangan: (T) -> String?,
    user: (T) -> String?,
    lokasi: (T) -> String?,
    terhapus: (T) -> Boolean,
    onEdit: (T) -> Unit,
    onDelete: (T) -> Unit,
    onUndelete: (T) -> Unit,
    modifier: Modifier = Modifier,
    halamanLuar: Int? = null,
    totalLuar: Int = 0,
    perHalamanLuar: Int = 0,
    onHalaman: ((Int) -> Unit)? = null,
    onPerHalaman: ((Int) -> Unit)? = null,
) {
    // Remembered so one settings instance serves both the layout read at state creation and every
    // later save.
    val simpanan = remember { AppSettingService() }
    // For example, kunci "kas_keluar" gives the key "desktop_grid_layout_kas_keluar", which keeps
    // cash-in and cash-out layouts apart.
    val kunciTataLetak = "desktop_grid_layout_$kunci"

    // Rebuilt on every recomposition, but only the first list reaches the remembered state; lokasi
    // and user start hidden, status cannot be sorted, and every key must match the branches in
    // nilaiKolom and SelKas.
    val kolom = listOf(
        DataGridColumn("noTrx", "No. Transaksi", 1.4f, tipe = DataGridTipe.TEKS),
        DataGridColumn("tanggal", "Tanggal", 1.1f, tipe = DataGridTipe.TANGGAL),
        DataGridColumn("kodeAkun", "Akun", 1.2f),
        DataGridColumn("jumlah", "Jumlah", 1.1f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
        DataGridColumn("keterangan", "Keterangan", 2.0f),
        DataGridColumn("lokasi", "Lokasi", 0.8f, align = DataGridAlign.TENGAH, tampil = false),
        DataGridColumn("user", "Oleh", 0.9f, tampil = false),
        DataGridColumn("status", "Status", 0.8f, align = DataGridAlign.TENGAH, tipe = DataGridTipe.BADGE, sortable = false),
    )

    // Keyed on nothing, so the state and its captured accessors are fixed at first composition;
    // the saved layout is applied right after construction, before the first encode, so the first
    // save writes the restored layout rather than the defaults.
    val state = remember {
        // Maps an item and a column key to its value through nilaiKolom, the same function the
        // cells use, so what the grid holds and what it draws agree.
        DataGridState(kolom, idBaris) { item, key ->
            nilaiKolom(noTrx, tanggal, kodeAkun, jumlah, keterangan, lokasi, user, terhapus, item, key)
        }.also { st -> st.applyTataLetak(simpanan.getItem(kunciTataLetak)) }
    }
    // Tata letak kolom disimpan ulang setiap kali berubah
    val tataLetak = state.encodeTataLetak()
    // Reruns only when the encoded string changes; on first composition it writes back the layout
    // that was just read.
    LaunchedEffect(tataLetak) {
        // A failed save is dropped, and the grid keeps showing the current layout.
        runCatching { simpanan.setItem(kunciTataLetak, tataLetak) }
    }
    // True whenever a page is supplied, even when perHalamanLuar is 0, so totalItem still uses
    // totalLuar.
    val terhitungHalaman = halamanLuar != null
    // With a page size of 0 or less the page is not pushed into the state, and the grid keeps its
    // own page position.
    if (halamanLuar != null && perHalamanLuar > 0) {
        LaunchedEffect(halamanLuar, perHalamanLuar, totalLuar) {
            // The page size is applied first, then the page; the effect reruns whenever page, size
            // or total changes.
            state.setBarisPerHalaman(perHalamanLuar); state.pindahKeHalaman(halamanLuar, totalLuar)
        }
    }

    // The summary row covers only jumlah, whose value from nilaiKolom carries the raw number next
    // to the formatted text.
    DesktopDataGrid(
        state = state,
        daftar = daftar,
        modifier = modifier,
        berpagination = true,
        rekapKolom = listOf("jumlah"),
        judulKosong = "Tidak ada data histori",
        totalItem = if (terhitungHalaman) totalLuar else null,
        onHalaman = onHalaman,
        onPerHalaman = onPerHalaman,
        aksi = { item: T ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A deleted row offers only Restore, and an active row offers only Edit and
                // Delete, so both sets never appear together.
                if (terhapus(item)) {
                    CustomIconButton(Icons.Default.Restore, { onUndelete(item) }, description = "Pulihkan",
                        tint = MaterialTheme.colorScheme.primary, size = DesktopMetrics.ctlHSm,
                        extraDescription = "Batalkan penghapusan transaksi ini")
                } else {
                    CustomIconButton(Icons.Default.Edit, { onEdit(item) }, description = "Edit",
                        tint = MaterialTheme.colorScheme.tertiary, size = DesktopMetrics.ctlHSm,
                        extraDescription = "Ubah transaksi kas ini")
                    CustomIconButton(Icons.Default.Delete, { onDelete(item) }, description = "Hapus",
                        tint = MaterialTheme.colorScheme.error, size = DesktopMetrics.ctlHSm,
                        extraDescription = "Hapus transaksi kas ini (masih bisa dipulihkan)")
                }
            }
        },
        sel = { item, k -> SelKas(nilaiKolom(noTrx, tanggal, kodeAkun, jumlah, keterangan, lokasi, user, terhapus, item, k.key), terhapus(item), k) },
    )
}

/**
 * Draws a cell only from the text already computed by nilaiKolom; blank text shows an em dash,
 * except in the status badge.
 */
@Composable
private fun SelKas(nilai: DataGridNilai, terhapus: Boolean, kolom: DataGridColumn) {
    // The else branch draws jumlah as a bold number through DesktopSelAngka, and any other unknown
    // key also ends up here.
    when (kolom.key) {
        "status" -> {
            // The badge text is always "DELETED" or "AKTIF", as set by nilaiKolom, and the colour
            // scheme is chosen from that text.
            val rona = statusRona(nilai.teks)
            BadgeBox(text = nilai.teks, ink = rona.ink, rona = rona,
                tooltip = if (terhapus) "Transaksi ini sudah dihapus (bisa dipulihkan)" else "Transaksi aktif")
        }
        "noTrx" -> androidx.compose.material3.Text(
            nilai.teks.ifBlank { "—" }, fontSize = DesktopMetrics.fsGrid, fontWeight = FontWeight.SemiBold,
            color = if (terhapus) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
        "kodeAkun" -> androidx.compose.material3.Text(
            nilai.teks.ifBlank { "—" }, fontSize = DesktopMetrics.fsGrid, fontWeight = FontWeight.Medium,
            color = MaterialTheme.colorScheme.onSurface, maxLines = 1)
        "tanggal" -> androidx.compose.material3.Text(
            if (nilai.teks.isBlank()) "—" else formatDateTimeString(nilai.teks), fontSize = DesktopMetrics.fsGrid,
            color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
        // lokasi/user/keterangan: teks sekunder satu baris, bukan badge.
        "lokasi", "user", "keterangan" -> androidx.compose.material3.Text(
            nilai.teks.ifBlank { "—" }, fontSize = DesktopMetrics.fsGrid,
            color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
        else -> DesktopSelAngka(nilai.teks.ifBlank { "—" }, bold = true, warna = MaterialTheme.colorScheme.onSurface)
    }
}

/**
 * Null text fields become "" and a null jumlah becomes 0.0, so a missing amount shows
 * formatNumber(0.0) and counts as 0; status is derived from terhapus, and any unknown key gives
 * empty text.
 */
private fun <T> nilaiKolom(
    noTrx: (T) -> String?,
    tanggal: (T) -> String?,
    kodeAkun: (T) -> String?,
    jumlah: (T) -> Double?,
    keterangan: (T) -> String?,
    lokasi: (T) -> String?,
    user: (T) -> String?,
    terhapus: (T) -> Boolean,
    item: T,
    key: String
): DataGridNilai = when (key) {
    "noTrx" -> DataGridNilai(noTrx(item) ?: "")
    "tanggal" -> DataGridNilai(tanggal(item) ?: "")
    "kodeAkun" -> DataGridNilai(kodeAkun(item) ?: "")
    "jumlah" -> DataGridNilai(formatNumber(jumlah(item) ?: 0.0), jumlah(item) ?: 0.0)
    "keterangan" -> DataGridNilai(keterangan(item) ?: "")
    "lokasi" -> DataGridNilai(lokasi(item) ?: "")
    "user" -> DataGridNilai(user(item) ?: "")
    "status" -> DataGridNilai(if (terhapus(item)) "DELETED" else "AKTIF")
    else -> DataGridNilai("")
}
