/*
 * Reads a wearable device's app dock configuration by delegating straight to its settings object,
 * adding no logic of its own.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.appdock.AppDockConfiguration

internal suspend fun WearableDevice.readAppDockConfigurationOnDevice(): BleResult<AppDockConfiguration> {
    return settings.readAppDockConfiguration()
}
