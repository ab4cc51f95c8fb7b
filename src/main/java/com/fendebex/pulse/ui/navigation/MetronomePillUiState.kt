/*
 * Immutable display state for the metronome pill, idle by default; Inactive holds that all-default
 * instance.
 */
package com.fendebex.pulse.ui.navigation

data class MetronomePillUiState(
    val isPlaying: Boolean = false,
    val isPreroll: Boolean = false,
    val title: String? = null,
    val supportingText: String? = null,
    val progress: Float? = null,
    val hasElapsedPlayback: Boolean = false
) {
    companion object {
        val Inactive = MetronomePillUiState()
    }
}
