/*
 * Forwards the status-light flag to the wearable's settings, passing true and false through
 * unchanged.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.WearableDevice

internal suspend fun submitStatusLightEnabled2(
    device: WearableDevice,
    enabled: Boolean,
) = device.settings.submitPulseStatusLightEnabled(enabled)
