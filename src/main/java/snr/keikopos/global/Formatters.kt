package snr.keikopos.global

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale

private val ribuan = DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale("in", "ID")))

/** 1500000.5 -> "1.500.000,5" (Indonesian grouping); null -> "0". */
fun formatThousandSeparator(value: Double?): String = ribuan.format(value ?: 0.0)

fun Double.formatThousandSeparator(): String = formatThousandSeparator(this)

/** 1500000.0 -> "Rp 1.500.000". */
fun formatCurrency(value: Double): String = "Rp " + formatThousandSeparator(value)

/** A grid number: 1500000.0 -> "1.500.000". */
fun formatNumber(value: Double): String = formatThousandSeparator(value)

/**
 * A null value shows as "0".
 */
fun Double?.formatNumber(): String = formatNumber(this ?: 0.0)

/**
 * A stored "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") as shown to the user: "15/04/2027 13:05"
 * (or "15/04/2027"); any other text is shown as it is, null as "".
 */
fun formatDateTimeString(value: String?): String {
    if (value == null) return ""
    // Text longer than 10 characters is read as a date-time, otherwise as a date only.
    val (pola, tampil) = if (value.length > 10) "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy HH:mm" else "yyyy-MM-dd" to "dd/MM/yyyy"
    // Non-lenient parsing, so an impossible date such as "2027-02-30" fails instead of rolling
    // over.
    val baca = SimpleDateFormat(pola, Locale.US).apply { isLenient = false }
    // Text that fails to parse is returned unchanged.
    return runCatching { SimpleDateFormat(tampil, Locale.US).format(baca.parse(value)!!) }.getOrDefault(value)
}

/**
 * The extension and the top-level function would have the same JVM signature, so the extension
 * needs a JVM name of its own.
 */
@JvmName("formatDateTimeStringDari")
fun String.formatDateTimeString(): String = formatDateTimeString(this)

/** The digits of a typed amount, grouped: "1500000" or "1.500.000x" -> "1.500.000"; no digits -> "". */
fun teksAngkaMasukan(teks: String): String {
    // Leading zeros are dropped, so "007" gives "7" and "000" gives "". A comma is not a digit, so
    // "1.500,5" gives "15.005".
    val angka = teks.filter { it.isDigit() }.trimStart('0')
    return if (angka.isEmpty()) "" else formatThousandSeparator(angka.toDouble())
}

/** A grouped amount back to plain digits: "1.500.000,5" -> "1500000.5"; blank -> null. */
fun unformatAngka(teks: String): String? =
    teks.replace(".", "").replace(',', '.').trim().ifEmpty { null }

/**
 * The text an amount field shows for [nilai]: [teks] as it is while it already reads as [nilai]
 * (so typing is not rewritten), otherwise [nilai] grouped ("" for 0).
 */
fun sinkronTeksAngka(teks: String, nilai: Double): String {
    // Text that does not read as a number counts as 0.
    val dibaca = unformatAngka(teks)?.toDoubleOrNull() ?: 0.0
    return when {
        // Typing "1.500" for a value of 1500 keeps the text as typed rather than rewriting it.
        dibaca == nilai -> teks
        // A zero value shows an empty field, not "0".
        nilai == 0.0 -> ""
        else -> formatThousandSeparator(nilai)
    }
}

/** Shows a field of plain digits with thousand dots ("1500000" as "1.500.000"); other text as it is. */
class ThousandSeparatorTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val asli = text.text
        // Empty or non-digit text is shown as it is, with an identity offset mapping.
        if (asli.isEmpty() || !asli.all { it.isDigit() }) return TransformedText(text, OffsetMapping.Identity)
        // "1234567" reversed is "7654321", chunked into 765/432/1, joined as "765.432.1", then
        // reversed to "1.234.567".
        val tampil = asli.reversed().chunked(3).joinToString(".").reversed()
        // dots before original offset i: one per full group of 3 digits counted from the right
        fun titikSebelum(i: Int) = (asli.length - 1) / 3 - (asli.length - i) / 3
        val peta = object : OffsetMapping {
            // The coercion is needed because, when the length is a multiple of 3, offset 0 gives a
            // negative count: length 6 gives 5/3 - 6/3 = -1.
            override fun originalToTransformed(offset: Int) = offset + titikSebelum(offset).coerceAtLeast(0)
            override fun transformedToOriginal(offset: Int) =
                (0..asli.length).lastOrNull { originalToTransformed(it) <= offset } ?: 0
        }
        return TransformedText(AnnotatedString(tampil), peta)
    }
}
