package snr.keikopos.feature.shared

import snr.keikopos.db.entities.UserEntity

/** The supervisor authorization dialog: the users who may authorize, the one chosen, the password typed. */
data class AuthState(
    val showAuthDialog: Boolean = false,
    val allUserList: List<UserEntity> = emptyList(),
    val selectedAuthUser: UserEntity? = null,
    val authPasswordInput: String = "",
    val errorMessage: String? = null,
)
