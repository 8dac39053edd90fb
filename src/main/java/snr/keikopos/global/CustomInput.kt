package snr.keikopos.global

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow

/**
 * A single-line labelled text field; [supportingText] shows under it, [tooltip] is its description
 * for accessibility.
 */
@Composable
fun CustomInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    readOnly: Boolean = false,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    supportingText: String? = null,
    fontWeight: FontWeight? = null,
    tooltip: String? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    // Always a single line. A non-null [tooltip] is set as the field's content description.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        placeholder = placeholder?.let { { Text(it) } },
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        supportingText = supportingText?.let { { Text(it) } },
        readOnly = readOnly,
        textStyle = LocalTextStyle.current.copy(fontWeight = fontWeight),
        singleLine = true,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        modifier = if (tooltip != null) modifier.semantics { contentDescription = tooltip } else modifier,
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
    // Only digits are kept, at most 8 of them. The dashes are rebuilt on every change, so deleting
    // a dash leaves the digits unchanged and the dash reappears.
    CustomInput(
        value = value,
        onValueChange = { teks ->
            val angka = teks.filter { it.isDigit() }.take(8)
            onValueChange(buildString {
                // A dash goes before the 5th and 7th digits: "2027041" becomes "2027-04-1".
                angka.forEachIndexed { i, c -> if (i == 4 || i == 6) append('-'); append(c) }
            })
        },
        label = label,
        modifier = modifier,
        placeholder = "yyyy-MM-dd",
    )
}
