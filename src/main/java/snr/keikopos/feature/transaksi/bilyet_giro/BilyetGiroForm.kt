/*
 * Builds the Bilyet Giro entry form on MutableState holders that the caller owns, and checks them
 * before a save is launched. FormContent reads each holder through the small getters and writes
 * through the on...Change wrappers, which forward to the setters, so every edit lands in the
 * caller's state and recomposes the form. onSave reads those same holders, parses the amount, and
 * only then launches BilyetGiroSaveForm on the given scope with every holder, the dao, the edit
 * item, the list and the dialog flag. The warnings in the form and the guard in onSave test the
 * same three conditions.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.MaskedDateInput

// Saves the form only when the giro number, a positive amount and the due date are filled in.
internal fun onSave(
    scope: CoroutineScope,
    nilai: MutableState<String>,
    noBg: MutableState<String>,
    jatuhTempo: MutableState<String>,
    dao: BilyetGiroDao,
    editItem: MutableState<BilyetGiroEntity?>,
    tanggal: MutableState<String>,
    bank: MutableState<String>,
    namaPenulis: MutableState<String>,
    status: MutableState<String>,
    tipe: MutableState<String>,
    sumber: MutableState<String>,
    keterangan: MutableState<String>,
    list: MutableState<List<BilyetGiroEntity>>,
    showFormDialog: MutableState<Boolean>,
) {
    // An empty or non-numeric amount becomes 0.0, so "abc" gives 0.0 and "1500" gives 1500.0; the
    // amount is parsed once here and passed on as a Double.
    val n = getNilai(nilai).toDoubleOrNull() ?: 0.0
    // Writing !(n > 0.0) rather than n <= 0.0 also turns away NaN, since every comparison with NaN
    // is false. On any failed check the function simply returns: nothing is launched and no state
    // changes.
    if (getNoBg(noBg).isBlank() || !(n > 0.0) || getJatuhTempo(jatuhTempo).isBlank()) return
    // The save runs in a coroutine on the caller's scope, so onSave returns before it finishes;
    // the block gets the parsed n, not the raw nilai text.
    scope.launch(block = BilyetGiroSaveForm(n, dao, editItem, noBg, tanggal, jatuhTempo, bank, namaPenulis, status, tipe, sumber, keterangan, list, showFormDialog))
}

/**
 * Each wrapper only forwards to its setter, so an input's change callback writes straight into the
 * matching state holder.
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

/**
 * The form of the Bilyet Giro dialog. No. BG takes the focus on open; Enter moves on from No. BG to
 * Bank, Nama Penulis and Keterangan. A required field that onSave would refuse shows why.
 */
@Composable
internal fun FormContent(
    noBG: MutableState<String>, focusNoBG: FocusRequester,
    tgl: MutableState<String>, jt: MutableState<String>, nilai: MutableState<String>,
    bank: MutableState<String>, focusBank: FocusRequester,
    penulis: MutableState<String>, focusPenulis: FocusRequester,
    keterangan: MutableState<String>, focusKeterangan: FocusRequester,
    status: MutableState<String>, tipe: MutableState<String>, sumber: MutableState<String>,
) {
    // Keyed on Unit, the effect runs once while the form stays in composition. Waiting one frame
    // lets the focusRequester modifier attach before requestFocus is called; calling it earlier
    // could fail.
    LaunchedEffect(Unit) {
        withFrameNanos { }
        focusNoBG.requestFocus()
    }
    // The column scrolls, so every field stays reachable when the dialog is shorter than the form.
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // A null supportingText shows no hint, so the warning appears only while No. BG is blank.
        CustomInput(
            getNoBg(noBG), { onNoBgChange(noBG, it) }, "No. BG",
            Modifier.fillMaxWidth().focusRequester(focusNoBG).onPreviewKeyEvent(BilyetGiroEnterMovesFocus(focusBank)),
            supportingText = if (getNoBg(noBG).isBlank()) "No. BG wajib diisi" else null
        )
        // Tanggal has no check here or in onSave, so it may be left empty.
        MaskedDateInput(tgl.value, { onTanggalChange(tgl, it) }, "Tanggal", Modifier.fillMaxWidth())
        MaskedDateInput(getJatuhTempo(jt), { onJatuhTempoChange(jt, it) }, "Jatuh Tempo", Modifier.fillMaxWidth())
        // The due-date warning is a separate Text because this MaskedDateInput call passes no
        // supportingText.
        if (getJatuhTempo(jt).isBlank()) Text("Jatuh tempo wajib diisi", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        // The number keyboard is only a hint, so the text is still parsed here; "0", "-5" or "abc"
        // all show the warning.
        CustomInput(
            getNilai(nilai), { onNilaiChange(nilai, it) }, "Nilai", Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            supportingText = if (!((getNilai(nilai).toDoubleOrNull() ?: 0.0) > 0.0)) "Nilai harus lebih dari 0" else null
        )
        CustomInput(
            bank.value, { onBankChange(bank, it) }, "Bank",
            Modifier.fillMaxWidth().focusRequester(focusBank).onPreviewKeyEvent(BilyetGiroEnterMovesFocus(focusPenulis))
        )
        CustomInput(
            penulis.value, { onNamaPenulisChange(penulis, it) }, "Nama Penulis",
            Modifier.fillMaxWidth().focusRequester(focusPenulis).onPreviewKeyEvent(BilyetGiroEnterMovesFocus(focusKeterangan))
        )
        // Each dropdown offers a fixed list of strings, and the chosen string is stored as it is.
        CustomExposedDropdown("Status", status.value, listOf("BEREDAR", "JATUH_TEMPO", "CAIR", "TOLAK"), { onStatusChange(status, it) }, Modifier.fillMaxWidth())
        CustomExposedDropdown("Tipe", tipe.value, listOf("MASUK", "KELUAR"), { onTipeChange(tipe, it) }, Modifier.fillMaxWidth())
        CustomExposedDropdown("Sumber", sumber.value, listOf("PENJUALAN", "BAYAR_HUTANG", "TERIMA_PIUTANG"), { onSumberChange(sumber, it) }, Modifier.fillMaxWidth())
        // Keterangan has no Enter handler, so the focus chain ends at this field.
        CustomInput(keterangan.value, { onKeteranganChange(keterangan, it) }, "Keterangan", Modifier.fillMaxWidth().focusRequester(focusKeterangan))
    }
}

/**
 * The getters and setters only read or write value, so both the form and onSave work on the same
 * holders.
 */
private fun getNilai(nilai: MutableState<String>): String = nilai.value
private fun getNoBg(noBg: MutableState<String>): String = noBg.value
private fun getJatuhTempo(jatuhTempo: MutableState<String>): String = jatuhTempo.value
private fun setNoBg(noBg: MutableState<String>, it: String) { noBg.value = it }
private fun setBank(bank: MutableState<String>, it: String) { bank.value = it }
private fun setNamaPenulis(namaPenulis: MutableState<String>, it: String) { namaPenulis.value = it }
private fun setTanggal(tanggal: MutableState<String>, it: String) { tanggal.value = it }
private fun setJatuhTempo(jatuhTempo: MutableState<String>, it: String) { jatuhTempo.value = it }
private fun setNilai(nilai: MutableState<String>, it: String) { nilai.value = it }
private fun setStatus(status: MutableState<String>, it: String) { status.value = it }
private fun setTipe(tipe: MutableState<String>, it: String) { tipe.value = it }
private fun setSumber(sumber: MutableState<String>, it: String) { sumber.value = it }
private fun setKeterangan(keterangan: MutableState<String>, it: String) { keterangan.value = it }
