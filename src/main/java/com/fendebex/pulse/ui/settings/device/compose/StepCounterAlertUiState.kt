/*
 * Alert content for a step counter, where only the button text is optional.
 */
package com.fendebex.pulse.ui.settings.device.compose

data class StepCounterAlertUiState(
    val iconRes: Int,
    val title: String,
    val description: String,
    val buttonText: String? = null
)
