package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.BilyetGiroDao

// Saves the form only when the giro number, a positive amount and the due date are filled in.
private fun onSave(
    scope: CoroutineScope,
    nilai: MutableState<String>,
    noBg: MutableState<String>,
    jatuhTempo: MutableState<String>,
    dao: BilyetGiroDao,
    editItem: MutableState<Any?>,
    tanggal: MutableState<String>,
    bank: MutableState<String>,
    namaPenulis: MutableState<String>,
    status: MutableState<String>,
    tipe: MutableState<String>,
    sumber: MutableState<String>,
    keterangan: MutableState<String>,
    list: MutableState<Any?>,
    showFormDialog: MutableState<Boolean>,
) {
    // An empty or non-numeric amount falls back to 0.0, so it is rejected by the positivity check
    // below rather than throwing.
    val n = getNilai(nilai).toDoubleOrNull() ?: 0.0
    // Uses !(n > 0.0) instead of n <= 0.0 so that a parsed NaN is also rejected. On failure it
    // returns silently, leaving the form dialog open and its fields unchanged.
    if (getNoBg(noBg).isBlank() || !(n > 0.0) || getJatuhTempo(jatuhTempo).isBlank()) return
    // The already-parsed amount is passed on, so the save works with the value that passed the
    // check rather than re-reading the text field.
    scope.launch(block = BilyetGiroScreenBilyetGiroScreenClosure5x1x1(n, dao, editItem, noBg, tanggal, jatuhTempo, bank, namaPenulis, status, tipe, sumber, keterangan, list, showFormDialog))
}

/**
 * These handlers store the raw text without validation. Checks happen only in onSave.
 */
private fun onNoBgChange(noBg: MutableState<String>, it: String) = setNoBg(noBg, it)
private fun onBankChange(bank: MutableState<String>, it: String) = setBank(bank, it)
private fun onNamaPenulisChange(namaPenulis: MutableState<String>, it: String) = setNamaPenulis(namaPenulis, it)
private fun onTanggalChange(tanggal: MutableState<String>, it: String) = setTanggal(tanggal, it)
private fun onJatuhTempoChange(jatuhTempo: MutableState<String>, it: String) = setJatuhTempo(jatuhTempo, it)
private fun onNilaiChange(nilai: MutableState<String>, it: String) = setNilai(nilai, it)
private fun onStatusChange(status: MutableState<String>, it: String) = setStatus(status, it)
private fun onTipeChange(tipe: MutableState<String>, it: String) = setTipe(tipe, it)
private fun onSumberChange(sumber: MutableState<String>, it: String) = setSumber(sumber, it)
private fun onKeteranganChange(keterangan: MutableState<String>, it: String) = setKeterangan(keterangan, it)
