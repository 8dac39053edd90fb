/*
 * Merges an expedition's purchase debits and payment credits into one chronological ledger with a
 * running signed balance (credit minus debit), then summarizes or filters it. susunRiwayatExpedisi
 * builds a description for each row, sorts the rows and fills in saldo. ringkasRiwayatExpedisi
 * reads the final balance from the last row, so it matches the totals only for the full sorted
 * list.
 */
package snr.keikopos.feature.transaksi.expedisi

import snr.keikopos.shared.expedisi.labelSaldoExpedisi
import snr.keikopos.shared.expedisi.saldoExpedisi

// ───── Fungsi murni ─────

/**
 * Keterangan debet baris pembelian.
 */
fun keteranganDebetExpedisi(namaSupplier: String?): String {
    // A null or whitespace-only supplier falls back to the generic text, so the dash form never
    // ends in an empty name.
    val supplier = namaSupplier?.trim().orEmpty()
    return if (supplier.isBlank()) "Biaya perolehan nota pembelian"
    else "Biaya perolehan nota — $supplier"
}

/** Keterangan kredit baris pembayaran. */
fun keteranganKreditExpedisi(metodeBayar: String, noRef: String?): String {
    // A blank method shows as TUNAI, and REF is added only for a non-blank trimmed reference:
    // ("TRANSFER", null) gives "Pembayaran (TRANSFER)".
    val metode = metodeBayar.trim().ifBlank { "TUNAI" }
    val ref = noRef?.trim().orEmpty()
    return if (ref.isBlank()) "Pembayaran ($metode)"
    else "Pembayaran ($metode) — REF $ref"
}

/**
 * Saldo bertanda ekspedisi; membungkus saldoExpedisi.
 */
fun saldoExpedisiBertanda(totalDebet: Double, totalKredit: Double): Double =
    saldoExpedisi(totalDebet, totalKredit)

fun labelSaldoBertanda(saldo: Double): String = labelSaldoExpedisi(saldo)

/**
 * Gabung debet+kredit jadi buku besar per-ekspedisi:
 * kronologis (tie-break: PEMBELIAN sebelum PEMBAYARAN lalu kunci baris,
 * deterministik), saldo bertanda berjalan.
 */
fun susunRiwayatExpedisi(
    debet: List<DebetExpedisi>,
    kredit: List<KreditExpedisi>
): List<BarisRiwayatExpedisi> {
    // Rank 0 for purchases and 1 for payments makes purchases sort first on the same date, and
    // kunci breaks any remaining ties. Dates compare as plain strings.
    val gabungan = buildList {
        debet.forEach { d ->
            add(
                Triple(
                    d.tanggal, 0,
                    BarisRiwayatExpedisi(
                        jenis = JenisRiwayatExpedisi.PEMBELIAN,
                        tanggal = d.tanggal,
                        noTrx = d.noTrx,
                        lawan = d.namaSupplier,
                        keterangan = keteranganDebetExpedisi(d.namaSupplier),
                        debet = d.nominal,
                        kredit = 0.0,
                        saldo = 0.0,
                        kunci = d.kunci
                    )
                )
            )
        }
        kredit.forEach { k ->
            add(
                Triple(
                    k.tanggal, 1,
                    BarisRiwayatExpedisi(
                        jenis = JenisRiwayatExpedisi.PEMBAYARAN,
                        tanggal = k.tanggal,
                        noTrx = k.noTrx.orEmpty(),
                        lawan = k.metodeBayar,
                        keterangan = keteranganKreditExpedisi(k.metodeBayar, k.noRef),
                        debet = 0.0,
                        kredit = k.nominal,
                        saldo = 0.0,
                        kunci = k.kunci
                    )
                )
            )
        }
    }.sortedWith(compareBy({ it.first }, { it.second }, { it.third.kunci })).map { it.third }

    // Saldo bertanda berjalan (saldo += kredit - debet).
    var saldo = 0.0
    // Each row is copied with the cumulative balance: a 100 debit followed by a 40 credit gives
    // saldo -100, then -60.
    return gabungan.map { baris ->
        saldo += baris.kredit - baris.debet
        baris.copy(saldo = saldo)
    }
}

/** Ringkasan riwayat (jumlah baris, total, saldo akhir). */
fun ringkasRiwayatExpedisi(baris: List<BarisRiwayatExpedisi>) = RingkasanRiwayatExpedisi(
    jumlahBaris = baris.size,
    totalDebet = baris.sumOf { it.debet },
    totalKredit = baris.sumOf { it.kredit },
    saldoAkhir = baris.lastOrNull()?.saldo ?: 0.0
)

/** Saring per no_tx / lawan / keterangan (case-insensitive). */
fun saringRiwayatExpedisi(
    baris: List<BarisRiwayatExpedisi>,
    kata: String
): List<BarisRiwayatExpedisi> {
    val q = kata.trim()
    // A blank query returns the input list itself. Matching ignores case, and a payment's null
    // noTrx has already become an empty string.
    if (q.isBlank()) return baris
    return baris.filter {
        it.noTrx.contains(q, true) ||
            it.lawan.contains(q, true) ||
            it.keterangan.contains(q, true)
    }
}
