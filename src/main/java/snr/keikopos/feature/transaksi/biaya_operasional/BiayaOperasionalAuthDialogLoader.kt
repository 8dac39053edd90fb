/*
 * Collects the users allowed to authorize edits and publishes them into the view model's auth
 * state. Access-rights records that grant "Editing" yield a set of levels. Users whose level is in
 * that set are copied into a list, and the first of them becomes the default choice.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission

internal class BiayaOperasionalAuthDialogLoader(
    private val viewModel: BiayaOperasionalViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // 1. Identify authorized levels for 'Editing' feature
        val allUsers = viewModel.userRepository.getAllUsers()
        val allHakAkses = viewModel.hakAksesRepository.getAllHakAkses()
        // Example: records at level A (has Editing) and level B (lacks it) give [A], so only
        // level-A users pass. A user with a null level matches only if some Editing record has
        // level "".
        val authorizedLevels = allHakAkses
            .filter { it.hasPermission("Editing") }
            .map { it.level }

        // 2. Filter users by authorized levels
        val authUsers = allUsers
            .filter { authorizedLevels.contains(it.level ?: "") }

        // Each copy stores "" in place of a null level and sets the last field to 0, whatever the
        // source row held.
        val authorizedUsers = authUsers.map {
            UserEntity(
                it.id,
                it.userId,
                it.userName,
                it.password,
                it.level ?: "",
                it.rowVersion,
                it.isDeleted,
                0
            )
        }

        val firstUser = authUsers.firstOrNull()?.let { model ->
            UserEntity(
                model.id,
                model.userId,
                model.userName,
                model.password,
                model.level ?: "",
                model.rowVersion,
                model.isDeleted,
                0
            )
        }

        // This is a positional copy: the five values bind to authState's fields by their
        // declaration order.
        viewModel.state = viewModel.state.copy(
            authState = viewModel.state.authState.copy(
                true,
                authorizedUsers,
                firstUser,
                "",
                null
            )
        )
    }
}
