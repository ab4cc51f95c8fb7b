/*
 * Asks the coordinator's pulseExecutor to refresh the status light and returns its BleResult
 * snapshot unchanged.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.settings.pulse.PulseStatusLightSnapshot

internal suspend fun DurableWearableSettingsCommandCoordinator.refreshStatusLight(): BleResult<PulseStatusLightSnapshot> =
    pulseExecutor.refreshStatusLight()
