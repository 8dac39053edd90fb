package snr.keikopos.util

import kotlinx.datetime.DatePeriod
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus

/** The period filters of the history panels. */
enum class DateFilter(val label: String) {
    HARI_INI("Hari Ini"),
    KEMARIN("Kemarin"),
    MINGGU_INI("Minggu Ini"),
    BULAN_INI("Bulan Ini"),
    TAHUN_INI("Tahun Ini"),
    CUSTOM("Custom"),
    SEMUA("Semua"),
}

/**
 * Labels match trimmed and ignoring case. Any unknown label, blank included, gives SEMUA, which
 * sets no date bounds.
 */
fun mapLabelToDateFilter(label: String): DateFilter =
    DateFilter.entries.firstOrNull { it.label.equals(label.trim(), ignoreCase = true) } ?: DateFilter.SEMUA

/** Inclusive date bounds as "yyyy-MM-dd"; null means unbounded. */
data class DateRange(val from: String?, val to: String?)

/** The bounds of [filter] seen from [today]; Custom takes [start] and [end] (blank = open). */
fun resolveDateRange(filter: DateFilter, today: LocalDate, start: String, end: String): DateRange = when (filter) {
    DateFilter.HARI_INI -> DateRange(today.toString(), today.toString())
    DateFilter.KEMARIN -> today.minus(DatePeriod(days = 1)).let { DateRange(it.toString(), it.toString()) }
    /**
     * Steps back to Monday: the difference is 0 on a Monday and 6 on a Sunday. For example,
     * Thursday the 14th gives the 11th as the start.
     */
    DateFilter.MINGGU_INI -> DateRange(today.minus(DatePeriod(days = today.dayOfWeek.ordinal - DayOfWeek.MONDAY.ordinal)).toString(), today.toString())
    DateFilter.BULAN_INI -> DateRange(LocalDate(today.year, today.month, 1).toString(), today.toString())
    DateFilter.TAHUN_INI -> DateRange(LocalDate(today.year, 1, 1).toString(), today.toString())
    /**
     * A blank or all-space bound becomes null, which leaves that side open.
     */
    DateFilter.CUSTOM -> DateRange(start.trim().ifBlank { null }, end.trim().ifBlank { null })
    DateFilter.SEMUA -> DateRange(null, null)
}

/** A search text as a SQL LIKE pattern matching its words in order: "kopi susu" -> "%kopi%susu%". */
fun String.polaLikeKata(): String =
    "%" + trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString("%") + "%"

/**
 * Both functions compile to a static polaLikeKata(String) in this file's class, so this JVM name
 * keeps them apart.
 */
@JvmName("polaLikeKataDari")
fun polaLikeKata(teks: String): String = teks.polaLikeKata()

/** One page of a history query. */
data class PagedResult<T>(val items: List<T>, val totalCount: Int, val totalPages: Int)
