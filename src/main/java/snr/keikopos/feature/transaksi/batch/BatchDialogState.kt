package snr.keikopos.feature.transaksi.batch

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Reads and writes of the dialog's state holders, shared by its key and click closures.

internal fun batchDialogSearchText(state: MutableState<String>): String = state.value

/**
 * Writes go through the state holder, so any readers recompose.
 */
internal fun setBatchDialogSearchText(state: MutableState<String>, value: String) { state.value = value }

internal fun batchDialogTglExpired(state: MutableState<String>): String = state.value

internal fun setBatchDialogTglExpired(state: MutableState<String>, value: String) { state.value = value }

/**
 * The handlers treat any index outside the filtered list, such as -1, as no selection.
 */
internal fun batchDialogSelectedIndex(state: MutableIntState): Int = state.intValue

internal fun setBatchDialogSelectedIndex(state: MutableIntState, value: Int) { state.intValue = value }
