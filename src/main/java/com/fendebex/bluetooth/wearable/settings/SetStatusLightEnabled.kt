/*
 * Forwards the enabled flag to pulseExecutor and returns its BleResult write receipt, adding no
 * checks.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.settings.pulse.PulseDeviceSettingsWriteReceipt

internal suspend fun DurableWearableSettingsCommandCoordinator.setStatusLightEnabled(enabled: Boolean): BleResult<PulseDeviceSettingsWriteReceipt> =
    pulseExecutor.setStatusLightEnabled(enabled)
