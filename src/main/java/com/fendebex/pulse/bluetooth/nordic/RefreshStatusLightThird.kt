/*
 * Refreshes the pulse status light through the device settings and hands back the snapshot inside
 * a BleResult.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.pulse.PulseStatusLightSnapshot

internal suspend fun WearableDevice.refreshStatusLightThird(): BleResult<PulseStatusLightSnapshot> {
    // Same call as the First and Second variants; the result is not altered.
    return settings.pulse.refreshStatusLight()
}
