/*
 * Immutable display wake settings; the defaults enable both flags and pick the first constant of
 * each option enum.
 */
package com.fendebex.pulse.ui.settings.device.compose

data class DisplayWakeUiState(
    val isRaiseToWakeEnabled: Boolean = true,
    val supportsExtendedWakeSettings: Boolean = true,
    val afterInteractionOption: DisplayWakeAfterInteractionOption =
        DisplayWakeAfterInteractionOption.TEN_SECONDS,
    val metronomeOption: DisplayWakeMetronomeOption =
        DisplayWakeMetronomeOption.TWENTY_SECONDS
)
