/*
 * Shows one expedition's debt history as a bottom sheet. A `LaunchedEffect` keyed on `item.id`
 * loads purchase notes as debits and payments as credits, then passes them to
 * `susunRiwayatExpedisi` to build `barisSumber`. On every recomposition, `ringkasRiwayatExpedisi`
 * summarises all of `barisSumber` while `saringRiwayatExpedisi` filters it by `teksCari`, so the
 * summary card ignores the search and only the list below follows it. Tapping a purchase row
 * stores it in `barisDipilih`, which shows `NotaPembelianRingkasDialog` until it is cleared.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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

import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.global.CommonFormSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDateTimeString

/**
 * Lembar riwayat utang satu expedisi: nota pembelian yang memakai expedisi ini menjadi DEBET (porsi
 * hutang expedisi), pembayaran di hutang expedisi menjadi KREDIT, disusun dengan saldo berjalan.
 *
 * Menampilkan ringkasan (Total Debet / Total Kredit / Saldo Akhir) di atas daftar, kolom pencarian untuk
 * menyaring baris, dan pada layar lebar baris menampilkan kolom Debet/Kredit/Saldo. Ketuk baris pembelian
 * membuka [NotaPembelianRingkasDialog].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExpedisiHistorySheet(item: ExpedisiEntity, onDismiss: () -> Unit) {
    // `skipPartiallyExpanded = true` opens the sheet fully expanded, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Read once per composition and used twice: it switches rows to the three-column money layout
    // and raises the list's height cap from 300dp to 420dp.
    val isWideScreen = CommonUiDimens.isWideScreen()

    // State di-reset setiap id expedisi berubah.
    var memuat by remember(item.id) { mutableStateOf(true) }
    // When non-null, the list area shows this message instead of rows; it is checked only after
    // `memuat`.
    var galat by remember(item.id) { mutableStateOf<String?>(null) }
    // Unfiltered rows in the order and with the running balance produced by
    // `susunRiwayatExpedisi`; both the summary and the filtered list are derived from this.
    var barisSumber by remember(item.id) { mutableStateOf<List<BarisRiwayatExpedisi>>(emptyList()) }
    // Search text lives outside the load effect, so typing never reloads data; it only re-runs the
    // filter below.
    var teksCari by remember(item.id) { mutableStateOf("") }
    // Baris pembelian yang diketuk; bukan null = dialog nota ditampilkan.
    var barisDipilih by remember(item.id) { mutableStateOf<BarisRiwayatExpedisi?>(null) }

    // Muat pembayaran + pembelian sekali per item dan susun ke baris sumber; penyaringan berdasarkan
    // [teksCari] dilakukan terpisah di bawah.
    LaunchedEffect(item.id) {
        // Set again here even though `remember(item.id)` already resets them, so every run of the
        // effect starts in the loading state with no earlier error shown.
        memuat = true
        galat = null
        try {
            // Gagal memuat pembayaran tidak menggagalkan riwayat; pembayaran dianggap kosong.
            val pembayaran = try { RepositoryHelper.hutangExpedisiRepository.getAllList().filter { it.expedisiId == item.id && it.isDeleted == 0 } } catch (error: Exception) { println("[ExpedisiHistory] gagal memuat pembayaran: ${error.message}"); emptyList() }
            // Unlike payments, this call has no inner try, so a failure here goes to the outer
            // catch and the sheet shows an error with no rows.
            val notaHutang = RepositoryHelper.sumberDataLaporan.beliBiayaHutangExpedisi().filter { it.expedisiId == item.id }
            // Each note becomes one debit; a null `biayaPerolehanHutang` becomes 0.0 and a null
            // date becomes an empty string, so a note without an amount still appears with a zero
            // debit.
            val debet = notaHutang.map {
                DebetExpedisi(
                    kunci = it.id,
                    tanggal = it.tanggal.orEmpty(),
                    noTrx = it.noTrx,
                    namaSupplier = it.namaSupplier.orEmpty(),
                    it.biayaPerolehanHutang ?: 0.0,
                )
            }
            // Each payment becomes one credit whose nominal is its `jumlah`; the optional `noRef`
            // is turned into an empty string instead of null.
            val kredit = pembayaran.map {
                KreditExpedisi(
                    kunci = it.id,
                    tanggal = it.tanggal,
                    metodeBayar = it.metodeBayar,
                    noRef = it.noRef.orEmpty(),
                    noTrx = it.noTrx,
                    nominal = it.jumlah,
                )
            }
            // Assigning the state triggers recomposition; the summary and the filtered list are
            // both recomputed from this value.
            barisSumber = susunRiwayatExpedisi(debet, kredit)
        } catch (error: Exception) {
            println("[ExpedisiHistory] gagal memuat riwayat: ${error.message}")
            // Falls back to a fixed text when the exception has no message, so `galat` is never
            // null after a failure and the error branch is always the one shown.
            galat = error.message ?: "gagal memuat riwayat"
            // Clearing the rows makes the summary card show zero totals instead of figures from an
            // earlier load.
            barisSumber = emptyList()
        } finally {
            // Runs after success and after failure, so the loading message can never outlive the
            // load.
            memuat = false
        }
    }

    // Plain values, not remembered: both are recomputed on each recomposition, for example on
    // every keystroke in the search field.
    val ringkasan = ringkasRiwayatExpedisi(barisSumber)
    val daftar = saringRiwayatExpedisi(barisSumber, teksCari)

    // `isVisible` is always true; closing depends on the caller removing this composable when
    // `onDismiss` fires.
    CommonFormSheet(
        isVisible = true,
        onDismiss = onDismiss,
        title = "Riwayat Expedisi — ${item.nama}",
        sheetState = sheetState,
        subtitle = "Nota pembelian (debet) & pembayaran (kredit)",
        headerAction = {
            CustomIconButton(
                imageVector = Icons.Default.Close,
                onClick = onDismiss,
                tooltip = "Tutup",
                contentDescription = "Tutup riwayat",
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        },
        isWideScreen = isWideScreen,
        content = {
            // [Kartu RINGKASAN] — Total Debet / Total Kredit / Saldo Akhir + keterangan, dihitung dari
            // SELURUH `barisSumber` (bukan hasil filter).
            CommonSurfaceCard(
                modifier = Modifier.fillMaxWidth(),
                containerColor = MaterialTheme.colorScheme.surfaceVariant,
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Both totals come from the unfiltered summary, so they stay the same whatever
                    // is typed in the search field.
                    BarisRingkasan("Total Debet", formatCurrency(ringkasan.totalDebet))
                    BarisRingkasan("Total Kredit", formatCurrency(ringkasan.totalKredit))
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    BarisRingkasan(
                        "Saldo Akhir",
                        formatCurrency(ringkasan.saldoAkhir),
                        tebal = true,
                        warna = warnaSaldo(ringkasan.saldoAkhir),
                    )
                    // The suffix uses the same -1 threshold as `warnaSaldo`: a final balance of
                    // -5000 adds "(negatif = kita berhutang)", while -0.5 adds nothing.
                    Text(
                        text = "Saldo ${labelSaldoBertanda(ringkasan.saldoAkhir).lowercase()} · ${ringkasan.jumlahBaris} transaksi" +
                            if (ringkasan.saldoAkhir < -1) " (negatif = kita berhutang)" else "",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }

            // [Pencarian] — menyaring daftar di bawah; total/saldo di atas tetap dari seluruh riwayat.
            CustomInput(
                value = teksCari,
                onValueChange = { teksCari = it },
                label = "Cari no. nota / keterangan...",
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = "Cari") },
                modifier = Modifier.fillMaxWidth(),
                supportingText = "Menyaring daftar; total & saldo tetap dihitung dari seluruh riwayat",
            )

            // [Daftar baris]
            when {
                // The order of the branches matters: loading wins over error, and an empty source
                // shows "no transactions yet" rather than a "no match" message for the search
                // text.
                memuat -> KotakPesan("Memuat riwayat…")
                galat != null -> KotakPesan("Gagal memuat riwayat: $galat", warna = MaterialTheme.colorScheme.error)
                barisSumber.isEmpty() -> KotakPesan("Belum ada transaksi pembelian maupun pembayaran untuk expedisi ini.")
                // Reached only when there are rows but the filter removed all of them; the search
                // text is shown trimmed.
                daftar.isEmpty() -> KotakPesan("Tidak ada baris yang cocok dengan \"${teksCari.trim()}\".")
                else -> {
                    // Setiap transaksi menjadi item tersendiri di LazyColumn dengan tinggi maksimum terbatas.
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth().heightIn(max = if (isWideScreen) 420.dp else 300.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // The key joins the type and `kunci` because a purchase and a payment can
                        // share the same id value, and `LazyColumn` throws on duplicate keys.
                        items(daftar, key = { "${it.jenis}-${it.kunci}" }) { baris ->
                            BarisRiwayat(
                                baris = baris,
                                kolomUang = isWideScreen,
                                onBukaNota = if (baris.jenis == JenisRiwayatExpedisi.PEMBELIAN) {
                                    { barisDipilih = baris }
                                } else {
                                    // Payment rows get no callback, so `BarisRiwayat` draws no
                                    // nota button for them.
                                    null
                                },
                            )
                        }
                    }
                }
            }
        },
    )

    // [Dialog ringkas nota pembelian] — tampil selama ada baris dipilih; ditutup dengan mengosongkannya.
    barisDipilih?.let { dipilih ->
        NotaPembelianRingkasDialog(
            baris = dipilih,
            onDismiss = { barisDipilih = null },
        )
    }
}

/** Warna saldo memakai token M3 sesuai tanda saldo: di bawah -1 = error (kita berhutang), di atas 1 =
 * primary, selain itu netral. */
@Composable
private fun warnaSaldo(saldo: Double) = when {
    // Values from -1 to 1 inclusive count as neutral, so a leftover of, say, 0.4 is not coloured
    // as debt or credit.
    saldo < -1 -> MaterialTheme.colorScheme.error
    saldo > 1 -> MaterialTheme.colorScheme.primary
    else -> MaterialTheme.colorScheme.onSurfaceVariant
}

/**
 * Label and value each take half the width (`weight(1f)` each), with the value right-aligned;
 * `tebal` switches the value to bold `titleSmall`.
 */
@Composable
private fun BarisRingkasan(label: String, nilai: String, tebal: Boolean = false, warna: Color = MaterialTheme.colorScheme.onSurface) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Text(nilai, modifier = Modifier.weight(1f), color = warna, fontWeight = if (tebal) FontWeight.Bold else FontWeight.Normal, textAlign = TextAlign.End, style = if (tebal) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodyMedium)
    }
}

/**
 * The fixed 120dp height keeps the sheet the same size as it moves between the loading, error,
 * empty and no-match messages.
 */
@Composable
private fun KotakPesan(teks: String, warna: Color = MaterialTheme.colorScheme.onSurfaceVariant) {
    Box(modifier = Modifier.fillMaxWidth().height(120.dp), contentAlignment = Alignment.Center) {
        Text(teks, color = warna, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Satu baris riwayat (pembelian / pembayaran) dengan saldo berjalan. Layout HP: tanggal, judul, keterangan,
 * lalu nominal (+debet / −kredit) dan saldo di bawahnya. Layout lebar (`kolomUang`): tiga kolom
 * Debet | Kredit | Saldo, dengan "-" bila nilainya nol. Tombol nota tampil bila [onBukaNota] tidak null. */
@Composable
internal fun BarisRiwayat(baris: BarisRiwayatExpedisi, kolomUang: Boolean, onBukaNota: (() -> Unit)?) {
    // Purchases show their amount in the error colour and payments in primary, matching the +debit
    // and −credit signs in the phone layout.
    val isPembelian = baris.jenis == JenisRiwayatExpedisi.PEMBELIAN
    val warnaNominal = if (isPembelian) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
    CommonSurfaceCard(modifier = Modifier.fillMaxWidth(), containerColor = MaterialTheme.colorScheme.surface) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(formatDateTimeString(baris.tanggal), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                    // The title falls back to a fixed label when blank: the nota number for
                    // purchases and `lawan` for payments.
                    Text(
                        text = if (isPembelian) baris.noTrx.ifBlank { "Nota pembelian" } else baris.lawan.ifBlank { "Pembayaran" },
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(
                        text = baris.keterangan,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // The nota button appears only when the caller passes a callback, which this sheet
                // does only for purchase rows.
                if (onBukaNota != null) {
                    CustomIconButton(
                        imageVector = Icons.Default.Receipt,
                        onClick = onBukaNota,
                        tooltip = "Buka nota",
                        contentDescription = "Buka nota pembelian",
                        tint = MaterialTheme.colorScheme.secondary,
                        minTouchTarget = 32.dp,
                        iconPadding = 2.dp,
                    )
                }
            }
            // In the wide layout both amounts are shown on every row; the phone layout shows only
            // the amount that matches the row type.
            if (kolomUang) {
                // [Layar lebar] — tiga kolom berlabel dengan bobot tetap; kolom yang nilainya nol berisi "-".
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Exact comparison with 0.0: only a debit of exactly zero is shown as "-".
                    Text(
                        text = "Debet ${if (baris.debet != 0.0) formatCurrency(baris.debet) else "-"}",
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Text(
                        text = "Kredit ${if (baris.kredit != 0.0) formatCurrency(baris.kredit) else "-"}",
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.End,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // With weights 1, 1 and 1.2, the balance column gets 1.2/3.2 of the row width,
                    // which is more room than either amount column.
                    Text(
                        text = "Saldo ${formatCurrency(baris.saldo)}",
                        modifier = Modifier.weight(1.2f),
                        color = warnaSaldo(baris.saldo),
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.End,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            } else {
                Row(modifier = Modifier.fillMaxWidth().padding(top = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Shows a single signed amount: "+" with the debit for purchases and "−" with
                    // the credit for payments.
                    Text(
                        text = if (isPembelian) "+ ${formatCurrency(baris.debet)}" else "− ${formatCurrency(baris.kredit)}",
                        color = warnaNominal,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The spacer takes the free width, which pushes the balance to the right edge.
                    Spacer(Modifier.weight(1f))
                    Text("Saldo ${formatCurrency(baris.saldo)}", color = warnaSaldo(baris.saldo), textAlign = TextAlign.End, style = MaterialTheme.typography.labelMedium)
                }
            }
        }
    }
}

/**
 * Dialog ringkas nota pembelian expedisi — tanggal, supplier, porsi hutang expedisi (debet) dan saldo
 * sesudahnya, plus petunjuk tempat melihat rincian nota.
 */
@Composable
private fun NotaPembelianRingkasDialog(baris: BarisRiwayatExpedisi, onDismiss: () -> Unit) {
    // Confirm and dismiss both close the dialog, and `buttonCount = 1` shows a single TUTUP
    // button.
    CustomDialog(
        title = "Nota Pembelian ${baris.noTrx}",
        onDismiss = onDismiss,
        onConfirm = onDismiss,
        confirmText = "TUTUP",
        dismissText = "TUTUP",
        buttonCount = 1,
        dialogType = DialogType.INFO,
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                BarisRingkasan("Tanggal", formatDateTimeString(baris.tanggal))
                // Shows the row's `lawan` under the Supplier label, or "-" when it is blank.
                BarisRingkasan("Supplier", baris.lawan.ifBlank { "-" })
                BarisRingkasan("Porsi hutang expedisi", formatCurrency(baris.debet))
                // This is the running balance right after this note, taken from the row itself and
                // not from the summary card's final balance.
                BarisRingkasan("Saldo sesudah nota", formatCurrency(baris.saldo), tebal = true, warna = warnaSaldo(baris.saldo))
                Text(
                    text = "Total nota, biaya perolehan, dan rincian barang dapat dilihat di Transaksi > Pembelian > Riwayat pada nota ${baris.noTrx}.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        },
    )
}
