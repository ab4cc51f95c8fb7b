package com.fendebex.pulse.ui.user.profile

/**
 * One preference or profile action row.
 */
data class UserProfilePreferenceUiState(
    val type: UserProfilePreferenceType,
    val titleRes: Int,
    val subtitle: String = "",
    val isVisible: Boolean = true,
)
