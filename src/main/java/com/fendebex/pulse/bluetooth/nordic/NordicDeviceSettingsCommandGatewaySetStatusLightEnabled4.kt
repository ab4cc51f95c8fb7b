/*
 * Sends the enabled flag as given to submitPulseStatusLightEnabled and returns that call's result.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.WearableDevice

internal suspend fun submitStatusLightEnabled4(
    device: WearableDevice,
    enabled: Boolean,
) = device.settings.submitPulseStatusLightEnabled(enabled)
