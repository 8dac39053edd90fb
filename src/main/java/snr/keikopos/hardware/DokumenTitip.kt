package snr.keikopos.hardware

/**
 * Jenis dokumen utama konsinyasi. Field ini menentukan judul cetakan dan apakah harga dicetak.
 */
enum class DokumenTitip(val judul: String, val tampilHarga: Boolean) {
    /**
     * NOTA_TITIP prints prices; SURAT_JALAN prints the same title style without prices.
     */
    NOTA_TITIP("NOTA TITIP BARANG", true),
    SURAT_JALAN("SURAT JALAN", false),
}
