/*
 * Display state for the tracking pill; Inactive is returned when no session exists.
 */
package com.fendebex.pulse.ui.navigation

data class TrackingPillUiState(
    val status: TrackingPillStatus = TrackingPillStatus.INACTIVE,
    val elapsedDurationMillis: Long = 0L,
    val progress: Float? = null
) {
    companion object {
        val Inactive = TrackingPillUiState()
    }
}
