/*
 * Suspending pass-through that hands the enabled flag unchanged to the device's status-light
 * settings call.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.WearableDevice

internal suspend fun submitStatusLightEnabled6(
    device: WearableDevice,
    enabled: Boolean,
) = device.settings.submitPulseStatusLightEnabled(enabled)
