/*
 * Immutable state for the step counter settings: each flag defaults to false, and the alert
 * defaults to null.
 */
package com.fendebex.pulse.ui.settings.device.compose

data class StepCounterUiState(
    val isStepCounterEnabled: Boolean = false,
    val isGoogleSyncEnabled: Boolean = false,
    val isGoogleSyncRowEnabled: Boolean = false,
    val alert: StepCounterAlertUiState? = null
)
