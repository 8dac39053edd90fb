/*
 * A shared search sheet for picking a supplier or a customer. Each wrapper takes its repository
 * from LocalRepositorySwitcher and maps its model into a Baris for display. CariMitra holds the
 * typed text and reruns the repository search whenever that text changes. Tapping a row passes the
 * whole model to the caller's onSelect.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel

/** Search and pick a supplier (the content of a sheet); [onSelect] gets the one tapped. */
@Composable
fun CariSupplier(onDismiss: () -> Unit, onSelect: (SupplierModel) -> Unit) {
    val repository = LocalRepositorySwitcher.current.supplierRepository
    // Maps the supplier model into the kode, nama and saldo the list shows.
    CariMitra("Cari Supplier", { repository.cari(it) }, { Baris(it.kode, it.nama, it.saldo) }, onSelect, onDismiss)
}

/** Search and pick a customer (the content of a sheet); [onCustomerSelected] gets the one tapped. */
@Composable
fun CariCustomer(onDismiss: () -> Unit, onCustomerSelected: (CustomerModel) -> Unit) {
    val repository = LocalRepositorySwitcher.current.customerRepository
    CariMitra("Cari Customer", { repository.cari(it) }, { Baris(it.kode, it.nama, it.saldo) }, onCustomerSelected, onDismiss)
}

/**
 * What one result row shows, whatever type T is.
 */
private data class Baris(val kode: String, val nama: String?, val saldo: Double?)

@Composable
private fun <T> CariMitra(
    judul: String,
    cari: suspend (String) -> List<T>,
    baris: (T) -> Baris,
    onSelect: (T) -> Unit,
    onDismiss: () -> Unit,
) {
    /**
     * The typed text and the latest search results; both are remembered while the sheet stays
     * composed.
     */
    var kata by remember { mutableStateOf("") }
    var hasil by remember { mutableStateOf(emptyList<T>()) }
    /**
     * Keyed on kata, so the effect runs once with "" on first composition, and each change cancels
     * the running search and starts a new one.
     */
    LaunchedEffect(kata) { hasil = cari(kata) }
    // Under the UI tests' dispatcher the answer is set from the database's thread: the list takes
    // the value this composition read, as the empty note does, not the state again while measured.
    val daftar = hasil
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(judul, style = MaterialTheme.typography.titleMedium)
        CustomInput(value = kata, onValueChange = { kata = it }, label = "Kode / nama", modifier = Modifier.fillMaxWidth())
        LazyColumn(Modifier.heightIn(max = 360.dp)) {
            // Tapping a row only calls onSelect; closing the sheet is left to the caller.
            items(daftar) { item ->
                val b = baris(item)
                Column(Modifier.fillMaxWidth().clickable { onSelect(item) }.padding(vertical = 8.dp)) {
                    Text("${b.kode} — ${b.nama.orEmpty()}", style = MaterialTheme.typography.bodyMedium)
                    // A null saldo is shown as 0.
                    Text("Saldo ${formatThousandSeparator(b.saldo ?: 0.0)}", style = MaterialTheme.typography.bodySmall)
                }
                HorizontalDivider()
            }
        }
        // The note also shows while the first search has not yet answered, because hasil starts
        // empty.
        if (daftar.isEmpty()) Text("Tidak ditemukan", style = MaterialTheme.typography.bodySmall)
        // Closes without a pick; onSelect is not called.
        TextButton(onClick = onDismiss) { Text("Tutup") }
    }
}
