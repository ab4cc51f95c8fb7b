/*
 * Hands the name straight to pulseExecutor.setDeviceName and returns its BleResult write receipt
 * without change.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.settings.pulse.PulseDeviceSettingsWriteReceipt

internal suspend fun DurableWearableSettingsCommandCoordinator.setDeviceName(name: String): BleResult<PulseDeviceSettingsWriteReceipt> =
    pulseExecutor.setDeviceName(name)
