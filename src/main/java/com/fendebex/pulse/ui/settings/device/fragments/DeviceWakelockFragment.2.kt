package com.fendebex.pulse.ui.settings.device.fragments

import com.fendebex.devices.CoreDevice
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.devices.arch.enums.SbRaiseToWake
import com.fendebex.pulse.ui.settings.device.compose.DisplayWakeAfterInteractionOption
import com.fendebex.pulse.ui.settings.device.compose.DisplayWakeMetronomeOption
import com.fendebex.pulse.ui.settings.device.compose.DisplayWakeUiState

fun CoreDevice.toDisplayWakeUiState() = DisplayWakeUiState(
    raiseToWake = this.raiseToWake == SbRaiseToWake.on,
    extendedSettingsAvailable = this.supportsExtendedWakelockSettings,
    afterInteraction = this.extendedSleepTimeOut.toAfterInteractionOption(),
    metronome = this.toMetronomeOption(),
)

private fun SbDeviceControl.toAfterInteractionOption() =
    when (this) {
        // Only on maps to sixty seconds; off and any other value fall back to ten.
        SbDeviceControl.on -> DisplayWakeAfterInteractionOption.SIXTY_SECONDS
        else -> DisplayWakeAfterInteractionOption.TEN_SECONDS
    }

private fun CoreDevice.toMetronomeOption() =
    when {
        // Checked first, so when both flags are on the device shows 120 seconds, not indefinite.
        metronomeExtendedSleepTimeout == SbDeviceControl.on -> DisplayWakeMetronomeOption.ONE_HUNDRED_TWENTY_SECONDS

        metronomeNoSleep == SbDeviceControl.on -> DisplayWakeMetronomeOption.INDEFINITE

        else -> DisplayWakeMetronomeOption.TWENTY_SECONDS
    }
