/*
 * Immutable UI state for the main navigation: the configuration, the selected destination and both
 * pill states, defaulting to an idle home screen.
 */
package com.fendebex.pulse.ui.navigation

data class MainNavigationUiState(
    val configuration: MainNavigationConfiguration = MainNavigationConfigurations.defaultNavigation,
    val selectedDestination: MainNavigationDestination = MainNavigationDestination.HOME,
    val metronomePillState: MetronomePillUiState = MetronomePillUiState.Inactive,
    val trackingPillState: TrackingPillUiState = TrackingPillUiState.Inactive
)
