package snr.keikopos.global

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** A single-line labelled text field. */
@Composable
fun CustomInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        singleLine = true,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        modifier = modifier,
    )
}

/** A date field in yyyy-MM-dd: digits only, the dashes are put in as the user types. */
@Composable
fun MaskedDateInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
) {
    CustomInput(
        value = value,
        onValueChange = { teks ->
            val angka = teks.filter { it.isDigit() }.take(8)
            onValueChange(buildString {
                angka.forEachIndexed { i, c -> if (i == 4 || i == 6) append('-'); append(c) }
            })
        },
        label = label,
        modifier = modifier,
        placeholder = "yyyy-MM-dd",
    )
}
