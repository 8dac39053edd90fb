package snr.keikopos.hardware

/**
 * This enum is private, so only code in this file can use these layouts.
 */
private enum class FormatNota { MEDIUM, WARTEL, POS }
