/*
 * Asks the device settings to refresh the pulse status light and returns the resulting snapshot
 * inside a BleResult.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.pulse.PulseStatusLightSnapshot

internal suspend fun WearableDevice.refreshStatusLightFirst(): BleResult<PulseStatusLightSnapshot> {
    // Same call as refreshStatusLightSecond and refreshStatusLightThird; the result passes through
    // unchanged.
    return settings.pulse.refreshStatusLight()
}
