package snr.keikopos.hardware

/** Characters per line of a receipt printer, from its paper width in mm: 80 mm -> 48, 58 mm -> 32. */
fun kolomStruk(printerWidth: Int): Int = if (printerWidth >= 80) 48 else 32
