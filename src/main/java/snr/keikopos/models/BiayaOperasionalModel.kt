package snr.keikopos.models

/** One jenis biaya of the biaya master list. */
data class BiayaModel(
    val kode: String,
    val nama: String,
)

/** One operating-expense transaction; jumlah = tunai + nonTunai, bank is the kode akun of a non-cash payment. */
data class BiayaOperasionalModel(
    val id: String,
    val noTrx: String? = null,
    val tanggal: String? = null,
    val jumlah: Double? = null,
    val tunai: Double? = null,
    val nonTunai: Double? = null,
    val userId: String? = null,
    val lokasi: String? = null,
    val kodeBiaya: String? = null,
    val namaKategori: String? = null,
    val namaBiaya: String? = null,
    val kodeAkun: String? = null,
    val bank: String? = null,
    val keterangan: String? = null,
    val isDeleted: Boolean = false,
)
