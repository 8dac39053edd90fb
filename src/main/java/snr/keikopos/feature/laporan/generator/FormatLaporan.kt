package snr.keikopos.feature.laporan.generator

import snr.keikopos.global.formatThousandSeparator

/** A number in a report or printout, Indonesian grouping: 1500000.5 -> "1.500.000,5". */
fun formatReportNumber(value: Double): String = formatThousandSeparator(value)
