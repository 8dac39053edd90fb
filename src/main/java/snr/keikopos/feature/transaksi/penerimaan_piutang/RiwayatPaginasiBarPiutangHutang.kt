/*
 * Computes and renders the paging bar for the receivable history, then defines small private
 * helpers. The bar works out the page number, the first row and the last row, and hands them to
 * DesktopMetaBar. The helpers read or write Compose state holders, or return one field of a
 * PiutangModel.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import snr.keikopos.global.desktop.DesktopMetaBar
import snr.keikopos.global.desktop.PILIHAN_PER_HALAMAN
import snr.keikopos.global.desktop.totalHalaman
import snr.keikopos.models.PiutangModel

// Paging bar for the receivable history; hidden when every row fits on one page.
@Composable
fun RiwayatPaginasiBarPiutangHutang(
    halamanParam: Int,
    totalBaris: Int,
    perHalaman: Int,
    onPageChange: (Int) -> Unit,
    onPageSizeChange: (Int) -> Unit
) {
    // With 10 rows and 10 per page there is nothing to page through, so no bar is drawn at all.
    if (totalBaris <= perHalaman) return
    val totalH = totalHalaman(totalBaris, perHalaman)
    // Clamping keeps a stale page number valid after the row count shrinks, so the shown range
    // never runs past the data.
    val halaman = halamanParam.coerceIn(1, totalH)
    // For page 3 at 20 per page with 45 rows, dari is 41. sampai is min(60, 45) = 45, so the last
    // page shows only the rows that exist.
    val dari = (halaman - 1) * perHalaman + 1
    val sampai = (halaman * perHalaman).coerceAtMost(totalBaris)
    // remember keyed on onPageChange keeps the same wrapper lambda across recompositions until the
    // caller passes a different callback.
    DesktopMetaBar(
        barisAwal = dari,
        barisAkhir = sampai,
        totalBaris = totalBaris,
        halamanEfektif = halaman,
        perHalaman = perHalaman,
        onPageSizeChange = onPageSizeChange,
        pilihanPerHalaman = PILIHAN_PER_HALAMAN,
        onPageChange = remember(onPageChange) { { h -> onPageChange(h) } }
    )
}

/**
 * Each helper reads or assigns one state holder's value; writes trigger recomposition of readers.
 */
private fun readTeksBayar(teksBayar: MutableState<String>) = teksBayar.value

private fun writeTeksBayar(teksBayar: MutableState<String>, s: String) { teksBayar.value = s }

private fun readIsWideScreen(isWideScreen: State<Boolean>) = isWideScreen.value

private fun readShowCariCustomer(showCariCustomer: MutableState<Boolean>) = showCariCustomer.value

private fun writeShowCariCustomer(showCariCustomer: MutableState<Boolean>, z: Boolean) { showCariCustomer.value = z }

private fun readShowHistoryDialog(showHistoryDialog: MutableState<Boolean>) = showHistoryDialog.value

private fun writeShowHistoryDialog(showHistoryDialog: MutableState<Boolean>, z: Boolean) { showHistoryDialog.value = z }

private fun readShowScanner(showScanner: MutableState<Boolean>) = showScanner.value

private fun writeShowScanner(showScanner: MutableState<Boolean>, z: Boolean) { showScanner.value = z }

private fun readShowPilihFaktur(showPilihFaktur: MutableState<Boolean>) = showPilihFaktur.value

private fun writeShowPilihFaktur(showPilihFaktur: MutableState<Boolean>, z: Boolean) { showPilihFaktur.value = z }

/**
 * Reads the same kind of State as readIsWideScreen, under a separate name.
 */
private fun readHistoryIsWideScreen(isWideScreen: State<Boolean>) = isWideScreen.value

private fun readShowDateRangePicker(showDateRangePicker: MutableState<Boolean>) = showDateRangePicker.value

private fun writeShowDateRangePicker(showDateRangePicker: MutableState<Boolean>, z: Boolean) { showDateRangePicker.value = z }

private fun readUrut(urut: MutableState<String>) = urut.value

private fun writeUrut(urut: MutableState<String>, s: String) { urut.value = s }

private fun readUrutNaik(urutNaik: MutableState<Boolean>) = urutNaik.value

private fun writeUrutNaik(urutNaik: MutableState<Boolean>, z: Boolean) { urutNaik.value = z }

private fun acceptTeksBayar(it: String) {}

/**
 * Each helper returns one PiutangModel field directly.
 */
private fun pembandingPiutangTanggal(it: PiutangModel) = it.tanggal

private fun pembandingPiutangNamaCustomer(it: PiutangModel) = it.namaCustomer

private fun pembandingPiutangBayar(it: PiutangModel) = it.bayar

private fun pembandingPiutangUserId(it: PiutangModel) = it.userId
