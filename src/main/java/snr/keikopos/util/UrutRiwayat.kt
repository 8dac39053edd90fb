package snr.keikopos.util

/**
 * [daftar] in the order of the comparator under [kunci] in [pembanding], ascending when [naik];
 * an unknown key leaves the order as it is.
 */
fun <T> urutkanRiwayat(daftar: List<T>, kunci: String, naik: Boolean, pembanding: Map<String, Comparator<T>>): List<T> {
    // An unknown key returns the given list itself, unsorted.
    val c = pembanding[kunci] ?: return daftar
    // sortedWith is stable, so rows that compare equal keep their incoming order in both
    // directions.
    return daftar.sortedWith(if (naik) c else c.reversed())
}

/** By a stored date ("yyyy-MM-dd HH:mm:ss" sorts as text); a missing date comes first. */
fun <T> pembandingTanggalRiwayat(tanggal: (T) -> String?): Comparator<T> =
    compareBy(nullsFirst<String>()) { tanggal(it)?.ifBlank { null } }

/** By text, ignoring case. */
fun <T> pembandingTeksRiwayat(teks: (T) -> String?): Comparator<T> =
    Comparator { a, b -> teks(a).orEmpty().compareTo(teks(b).orEmpty(), ignoreCase = true) }

/** By amount; a missing one counts as 0. */
fun <T> pembandingAngkaRiwayat(angka: (T) -> Double?): Comparator<T> =
    compareBy { angka(it) ?: 0.0 }

/**
 * Orders two transaction numbers: a number of [terminalId] (it holds that id as one of its
 * "-"-separated parts) ranks above one of another terminal, so a descending list shows this
 * terminal's own transactions first; otherwise the numbers compare part by part, digits by their
 * value ("…-0010" after "…-0009", "…-10" after "…-9").
 */
fun bandingNomorTransaksi(a: String?, b: String?, terminalId: String): Int {
    // A blank terminalId marks no number as this terminal's, so ordering falls straight to the
    // part-by-part comparison.
    fun milikTerminal(no: String?) = terminalId.isNotBlank() && no.orEmpty().split("-").any { it == terminalId }
    val terminal = milikTerminal(a).compareTo(milikTerminal(b))
    if (terminal != 0) return terminal
    val x = a.orEmpty().split("-")
    val y = b.orEmpty().split("-")
    for (i in 0 until minOf(x.size, y.size)) {
        val p = x[i].toLongOrNull()
        val q = y[i].toLongOrNull()
        // Parts compare by value only when both parse as numbers. "A" against "7" compares as
        // text.
        val beda = if (p != null && q != null) p.compareTo(q) else x[i].compareTo(y[i])
        if (beda != 0) return beda
    }
    // When all shared parts are equal, the number with fewer parts sorts first: "KK-1" before
    // "KK-1-2".
    return x.size.compareTo(y.size)
}
