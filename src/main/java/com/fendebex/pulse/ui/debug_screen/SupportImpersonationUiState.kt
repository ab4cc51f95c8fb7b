/*
 * Immutable snapshot the activity renders; a non-null completedTargetEmail marks success and
 * triggers the return to MainActivity.
 */
package com.fendebex.pulse.ui.debug_screen

data class SupportImpersonationUiState(
    val environmentName: String,
    val endpoint: String,
    val authorizingAccount: String,
    val canSubmit: Boolean,
    val isLoading: Boolean = false,
    val statusMessage: String? = null,
    val statusIsError: Boolean = false,
    val completedTargetEmail: String? = null,
)
