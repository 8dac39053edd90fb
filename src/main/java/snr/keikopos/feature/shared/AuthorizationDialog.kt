/*
 * A stateless supervisor-authorization dialog driven entirely by AuthState. The caller owns that
 * state, and every edit goes back out through a callback. Picking a user calls onUserSelected,
 * typing calls onPasswordChange, and onConfirm and onClose leave checking and closing to the
 * caller.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType

/**
 * Supervisor authorization: pick one of the users allowed to authorize and type their password.
 * Shown while [AuthState.showAuthDialog] is set.
 */
@Composable
fun AuthorizationDialog(
    authState: AuthState,
    onUserSelected: (UserEntity) -> Unit,
    onPasswordChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onClose: () -> Unit,
) {
    // Returning early draws nothing; the caller hides the dialog by clearing showAuthDialog in
    // onClose or after confirming.
    if (!authState.showAuthDialog) return
    CustomDialog(
        title = "Otorisasi Supervisor",
        onConfirm = onConfirm,
        onDismiss = onClose,
        confirmText = "Otorisasi",
        dismissText = "Batal",
        buttonCount = 2,
        dialogType = DialogType.QUESTION,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // With no users to choose from, a note replaces the dropdown; the password field and
            // the Otorisasi button still show.
            if (authState.allUserList.isEmpty()) {
                Text("Tidak ada user yang berhak mengotorisasi", style = MaterialTheme.typography.bodySmall)
            } else {
                // Options and value are user names; with no user selected, the field shows an
                // empty string.
                CustomExposedDropdown(
                    label = "User",
                    value = authState.selectedAuthUser?.userName.orEmpty(),
                    options = authState.allUserList.map { it.userName },
                    onValueChange = { nama -> authState.allUserList.firstOrNull { it.userName == nama }?.let(onUserSelected) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // The password is masked, and the caller keeps it in AuthState.authPasswordInput.
            CustomInput(
                value = authState.authPasswordInput,
                onValueChange = onPasswordChange,
                label = "Password",
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                visualTransformation = PasswordVisualTransformation(),
            )
            // Shows whatever error the caller set, for example after a wrong password.
            authState.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}
