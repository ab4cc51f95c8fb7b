/*
 * Holds the main navigation UI state in a StateFlow that collectors observe. Callers change it
 * only through the update methods. Each update replaces the whole value with a copy that changes
 * one field.
 */
package com.fendebex.pulse.ui.navigation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class MainNavigationState(
    initialState: MainNavigationUiState = MainNavigationUiState(),
) {
    private val mutableUiState = MutableStateFlow(initialState)

    /**
     * Exposed read-only, so only this class's methods can change the state.
     */
    val uiState: StateFlow<MainNavigationUiState> = mutableUiState.asStateFlow()

    fun selectDestination(destinationId: Int) {
        // An id with no matching destination is ignored, and the state stays as it was.
        val destination = MainNavigationDestination.fromDestinationId(destinationId) ?: return
        selectDestination(destination)
    }

    fun selectDestination(destination: MainNavigationDestination) {
        mutableUiState.value = mutableUiState.value.copy(selectedDestination = destination)
    }

    fun updateConfiguration(configuration: MainNavigationConfiguration) {
        mutableUiState.value = mutableUiState.value.copy(configuration = configuration)
    }

    fun updateMetronomePillState(metronomePillState: MetronomePillUiState) {
        // An equal pill state returns early, so no new copy is built or emitted.
        if (mutableUiState.value.metronomePillState == metronomePillState) {
            return
        }

        mutableUiState.value = mutableUiState.value.copy(metronomePillState = metronomePillState)
    }

    fun updateTrackingPillState(trackingPillState: TrackingPillUiState) {
        // Same early return as the metronome pill, so an equal tracking state leaves the value
        // untouched.
        if (mutableUiState.value.trackingPillState == trackingPillState) {
            return
        }

        mutableUiState.value = mutableUiState.value.copy(trackingPillState = trackingPillState)
    }
}
