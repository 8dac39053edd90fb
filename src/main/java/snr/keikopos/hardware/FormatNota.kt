package snr.keikopos.hardware

/**
 * The note layouts; internal, so every printer of this module can pick one.
 */
internal enum class FormatNota { MEDIUM, WARTEL, POS }
