/*
 * Builds the list for the authorization dialog from users whose access level has the "Editing"
 * permission. It reads every user and every access-rights row from the view model's repositories
 * and keeps the levels whose rights pass hasPermission("Editing"). It then keeps the users in
 * those levels and writes one new state that shows the dialog, lists those users, preselects the
 * first one and clears the password input.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission

/**
 * Runs as a suspend block that receives a CoroutineScope, and the scope argument is never read.
 */
internal class KasKeluarAuthDialogLoader(
    private val viewModel: KasKeluarViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val allUsers = viewModel.userRepository.getAllUsers()
        val allHakAkses = viewModel.hakAksesRepository.getAllHakAkses()

        // Find levels that have "Editing" permission
        val authorizedLevels = allHakAkses.filter { hakAkses ->
            hakAkses.hasPermission("Editing")
        }.map { hakAkses ->
            hakAkses.level
        }

        // Filter users who belong to those levels
        val authUsers = allUsers.filter { user ->
            (user.level ?: "") in authorizedLevels
        }

        // Each kept user is rebuilt with a non-null level and 0 as the last constructor value.
        // With no authorized users the list is empty and selectedAuthUser is null.
        viewModel.state = viewModel.state.copy(
            authState = viewModel.state.authState.copy(
                showAuthDialog = true,
                allUserList = authUsers.map { user ->
                    UserEntity(
                        user.id,
                        user.userId,
                        user.userName,
                        user.password,
                        user.level ?: "",
                        user.rowVersion,
                        user.isDeleted,
                        0
                    )
                },
                selectedAuthUser = authUsers.firstOrNull()?.let { user ->
                    UserEntity(
                        user.id,
                        user.userId,
                        user.userName,
                        user.password,
                        user.level ?: "",
                        user.rowVersion,
                        user.isDeleted,
                        0
                    )
                },
                authPasswordInput = "",
                null
            )
        )
    }
}
