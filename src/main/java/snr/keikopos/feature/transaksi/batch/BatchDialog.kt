/*
 * Shows a dialog for picking or typing a batch number and expiry date, and passes both strings to
 * onSelect when the user confirms. The typed text, the expiry text and the highlighted row index
 * are kept in three MutableState holders. The key handlers and the row builder receive these
 * holders, not their current values, so they all work on the same state. In purchase mode the user
 * types a batch number and a date. Otherwise the text filters availableBatches, and an exact
 * batch-number match fills in the date and highlights that row, which the list then scrolls to.
 */
package snr.keikopos.feature.transaksi.batch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType
import snr.keikopos.global.MaskedDateInput

/**
 * show, isPembelian and the two current values come from the caller; onScanBarcode is optional,
 * and leaving it null hides the scan row.
 */
@Composable
fun BatchDialog(
    show: Boolean,
    isPembelian: Boolean,
    currentNoBatch: String,
    currentTglExpired: String,
    availableBatches: List<BatchStockEntity>,
    onSelect: (String, String) -> Unit,
    onDismiss: () -> Unit,
    onScanBarcode: (() -> Unit)? = null
) {
    // This return comes before any remember call, so the remembered state is dropped while the
    // dialog is hidden and each reopening starts again from currentNoBatch and currentTglExpired.
    if (!show) return

    val searchTextState = remember { mutableStateOf(currentNoBatch) }
    var searchText by searchTextState
    val tglExpiredState = remember { mutableStateOf(currentTglExpired) }
    var tglExpired by tglExpiredState
    // -1 means that no row is highlighted.
    val selectedIndexState = remember { mutableIntStateOf(-1) }
    var selectedIndex by selectedIndexState
    val focusRequester = remember { FocusRequester() }
    val tglFocusRequester = remember { FocusRequester() }
    val listState = rememberLazyListState()

    // The match is a case-insensitive substring on either field, so "a1" keeps a batch numbered
    // "BA123". A null expiry never matches. A blank search shows the full list.
    val filteredBatches = remember(searchText, availableBatches) {
        if (searchText.isBlank()) availableBatches
        else availableBatches.filter {
            it.noBatch.contains(searchText, ignoreCase = true) ||
                    (it.tglExpired?.contains(searchText, ignoreCase = true) ?: false)
        }
    }

    // Auto-detect if searchText exactly matches one of the available batches
    LaunchedEffect(searchText, availableBatches) {
        // Unlike the filter, this check is exact and case-sensitive: "ba123" keeps "BA123" in the
        // list but does not select it. With duplicate numbers, the first match wins.
        val match = availableBatches.find { it.noBatch == searchText }
        if (match != null) {
            // A batch with no expiry clears the date field, replacing anything the user typed
            // there.
            tglExpired = match.tglExpired ?: ""
            // The index is the match's position in filteredBatches, the list that is shown,
            // highlighted and read by the key handler.
            selectedIndex = filteredBatches.indexOf(match)
        } else {
            // Typing one more character after an exact match clears the highlight.
            selectedIndex = -1
        }
    }

    // Auto-scroll list when selectedIndex changes
    LaunchedEffect(selectedIndex) {
        // -1 is not a valid item index, so it is never passed to the scroll.
        if (selectedIndex >= 0) {
            listState.animateScrollToItem(selectedIndex)
        }
    }

    // Request focus when dialog shows
    LaunchedEffect(show) {
        if (show) {
            // The short wait gives the dialog content time to compose, so the requester is
            // attached to its field before focus is requested.
            delay(200)
            focusRequester.requestFocus()
        }
    }

    CustomDialog(
        title = "Batch / Expired",
        onConfirm = { onSelect(searchText, tglExpired) },
        onDismiss = onDismiss,
        confirmText = "Simpan",
        dismissText = "Batal",
        buttonCount = 2,
        dialogType = DialogType.INFO
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Scan button row
            if (onScanBarcode != null) {
                // This row appears only when the caller supplies onScanBarcode. What a scan does
                // with the text is up to that callback.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "Scan barcode batch",
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodySmall
                    )
                    CustomIconButton(
                        icon = Icons.Default.QrCodeScanner,
                        onClick = onScanBarcode,
                        contentDescription = "Scan barcode batch",
                        size = 32.dp,
                        iconSize = 4.dp,
                        tooltipText = "Scan barcode untuk batch"
                    )
                }
            }

            // Purchase mode shows free-entry fields and no list. The other mode searches the
            // batches that already exist.
            if (isPembelian) {
                Text(
                    "Masukkan nomor batch dan tanggal expired:",
                    style = MaterialTheme.typography.bodySmall
                )
                // The handler is remembered without keys, so one instance serves the field for as
                // long as the dialog stays open. The IME Next action also moves focus to the date
                // field.
                CustomInput(
                    value = searchText,
                    onValueChange = { searchText = it },
                    label = "No Batch",
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                        .onPreviewKeyEvent(remember { NoBatchEnterKeyHandler(tglFocusRequester) }),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = { tglFocusRequester.requestFocus() }),
                    placeholder = "Nomor batch barang"
                )
                // The date string goes to onSelect in whatever form this input produces.
                MaskedDateInput(
                    value = tglExpired,
                    onValueChange = { tglExpired = it },
                    label = "Expired (yyyy-MM-dd)",
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(tglFocusRequester)
                        .onPreviewKeyEvent(
                            remember(onSelect) {
                                // The handler is keyed on onSelect, so a new callback from the
                                // caller replaces it. Passing the state holders lets it read the
                                // latest text at key time instead of the values from when it was
                                // built.
                                TglExpiredEnterKeyHandler(onSelect, searchTextState, tglExpiredState)
                            }
                        )
                )
            } else {
                Text(
                    "Scan barcode atau ketik nomor batch:",
                    style = MaterialTheme.typography.bodySmall
                )

                CustomInput(
                    value = searchText,
                    onValueChange = { searchText = it },
                    label = "Cari / Scan Batch",
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                        // No date field in sale mode: picking a batch keeps focus here.
                        .focusRequester(tglFocusRequester)
                        .onPreviewKeyEvent(
                            remember(filteredBatches) {
                                // The handler is rebuilt whenever filteredBatches changes, so the
                                // list it holds is the one that selectedIndex and the visible rows
                                // refer to.
                                BatchListKeyHandler(
                                    filteredBatches,
                                    tglFocusRequester,
                                    selectedIndexState,
                                    searchTextState,
                                    tglExpiredState
                                )
                            }
                        ),
                    placeholder = "Cari atau scan barcode batch barang",
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search)
                )

                // Batch list with auto-scroll support
                if (filteredBatches.isNotEmpty()) {
                    // The count is that of the filtered list, not of availableBatches.
                    Text(
                        "${filteredBatches.size} batch tersedia",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.outline
                    )

                    LazyColumn(
                        modifier = Modifier.heightIn(max = 200.dp),
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        // With a null key, items are identified by position. Rows get the same
                        // holders as the key handler, so a highlighted index means the same row to
                        // both.
                        items(
                            count = filteredBatches.size,
                            key = null,
                            contentType = BatchRowContentType(
                                filteredBatches
                            ),
                            itemContent = batchRowContent(
                                filteredBatches,
                                selectedIndexState,
                                tglFocusRequester,
                                searchTextState,
                                tglExpiredState
                            )
                        )
                    }
                } else if (searchText.isNotBlank()) {
                    // This message appears only when text has been entered. An empty batch list
                    // with a blank search shows nothing here.
                    Text(
                        "Batch tidak ditemukan. Ketik nomor batch baru atau scan.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}
