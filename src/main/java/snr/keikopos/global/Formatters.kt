package snr.keikopos.global

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

private val ribuan = DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale("in", "ID")))

/** 1500000.5 -> "1.500.000,5" (Indonesian grouping). */
fun formatThousandSeparator(value: Double): String = ribuan.format(value)

/** 1500000.0 -> "Rp 1.500.000". */
fun formatCurrency(value: Double): String = "Rp " + formatThousandSeparator(value)
