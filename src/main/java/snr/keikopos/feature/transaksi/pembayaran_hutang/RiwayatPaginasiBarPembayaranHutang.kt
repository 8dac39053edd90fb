/*
 * Shows the paging bar for the debt-payment history by turning a requested page, row count and
 * page size into a 1-based row range for DesktopMetaBar, and passing page changes back through
 * callbacks. A private search button sets a shared flag to true when clicked.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.desktop.DesktopMetaBar
import snr.keikopos.global.desktop.PILIHAN_PER_HALAMAN
import snr.keikopos.global.desktop.totalHalaman

@Composable
fun RiwayatPaginasiBarPembayaranHutang(
    halamanParam: Int,
    totalBaris: Int,
    perHalaman: Int,
    onPageChange: (Int) -> Unit,
    onPageSizeChange: (Int) -> Unit,
) {
    // All rows fit on a single page, so no paging bar is shown
    if (totalBaris <= perHalaman) return
    // The requested page is clamped to at least 1 and at most totalHalaman, so a stale or
    // out-of-range page still gives a valid range.
    val halamanEfektif = halamanParam.coerceIn(1, totalHalaman(totalBaris, perHalaman))
    val barisAwal = (halamanEfektif - 1) * perHalaman + 1
    // For example, 45 rows at 20 per page on page 3 give rows 41 to 60, and the end is capped to
    // 45.
    val barisAkhir = (halamanEfektif * perHalaman).coerceAtMost(totalBaris)
    DesktopMetaBar(
        barisAwal = barisAwal,
        barisAkhir = barisAkhir,
        totalBaris = totalBaris,
        halamanEfektif = halamanEfektif,
        perHalaman = perHalaman,
        pilihanPerHalaman = PILIHAN_PER_HALAMAN,
        onPageChange = remember(onPageChange) { { p -> onPageChange(p) } },
        onPageSizeChange = onPageSizeChange
    )
}

@Composable
private fun CariSupplierButton(showCariSupplier: MutableState<Boolean>) {
    CustomIconButton(
        icon = Icons.Default.Search,
        onClick = { showCariSupplier.value = true },
        text = "Cari",
        contentDescription = "Cari supplier"
    )
}
