package snr.keikopos.models

/** One cash-out transaction; kodeAkun holds "kode - nama" of the chosen account. */
data class KasKeluarModel(
    val id: String,
    val noTrx: String? = null,
    val tanggal: String = "",
    val kodeAkun: String? = null,
    val jumlah: Double = 0.0,
    val keterangan: String? = null,
    val userId: String? = null,
    val lokasi: String? = null,
    val isDeleted: Boolean = false,
)

/** One cash-in transaction; kodeAkun holds the code of the chosen or typed account. */
data class KasMasukModel(
    val id: String,
    val noTrx: String? = null,
    val tanggal: String = "",
    val kodeAkun: String? = null,
    val jumlah: Double = 0.0,
    val keterangan: String? = null,
    val userId: String? = null,
    val lokasi: String? = null,
    val isDeleted: Boolean = false,
)
