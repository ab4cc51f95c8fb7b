/*
 * Holds the Nordic connect target, its in-progress flag and its attempt token.
 */
package com.fendebex.pulse.bluetooth.nordic

internal data class NordicConnectionAttemptUiState(
    val targetAddress: String?,
    val isConnecting: Boolean,
    val attemptToken: Long?,
)
