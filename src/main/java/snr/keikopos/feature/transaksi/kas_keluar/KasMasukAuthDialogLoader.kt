/*
 * Builds the authorization dialog state by loading all users and access-rights entries, keeping
 * only users whose level matches an entry granting "Editing", and listing them with the first one
 * preselected. The whole auth sub-state is replaced in a single write to the view model's state.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission

internal class KasMasukAuthDialogLoader(
    private val viewModel: KasMasukViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val users = viewModel.userRepository.getAllUsers()
        val hakAkses = viewModel.hakAksesRepository.getAllHakAkses()

        // Check who has "Editing" permission
        val authLevels = hakAkses
            .filter { it.hasPermission("Editing") }
            .map { it.level }

        // A null user level is compared as an empty string. For example, if only the entry with
        // level "Admin" grants Editing, only users at level "Admin" are kept.
        val authorizedUsers = users.filter { (it.level ?: "") in authLevels }

        val currentState = viewModel.state
        // The dialog is shown even when no user qualifies. In that case the list is empty, no user
        // is preselected, and the password input is cleared.
        val newAuthState = currentState.authState.copy(
            showAuthDialog = true,
            allUserList = authorizedUsers.map {
                UserEntity(
                    id = it.id,
                    userId = it.userId,
                    userName = it.userName,
                    password = it.password,
                    level = it.level ?: "",
                    rowVersion = it.rowVersion,
                    isDeleted = it.isDeleted,
                    0
                )
            },
            selectedAuthUser = authorizedUsers.firstOrNull()?.let {
                UserEntity(
                    id = it.id,
                    userId = it.userId,
                    userName = it.userName,
                    password = it.password,
                    level = it.level ?: "",
                    rowVersion = it.rowVersion,
                    isDeleted = it.isDeleted,
                    0
                )
            },
            authPasswordInput = "",
            null
        )
        viewModel.state = currentState.copy(authState = newAuthState)
    }
}
