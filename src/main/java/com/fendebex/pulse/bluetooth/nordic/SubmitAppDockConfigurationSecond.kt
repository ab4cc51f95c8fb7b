/*
 * Submits an app dock configuration through the device settings and returns the command outcome,
 * holding a CoreAppDockWriteReceipt, wrapped in a BleResult.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.appdock.AppDockConfiguration
import com.fendebex.bluetooth.wearable.settings.appdock.CoreAppDockWriteReceipt
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandOutcome

internal suspend fun WearableDevice.submitAppDockConfigurationSecond(
    configuration: AppDockConfiguration,
): BleResult<WearableSettingsCommandOutcome<CoreAppDockWriteReceipt>> {
    // Same call as submitAppDockConfigurationFirst; neither argument nor result is changed here.
    return settings.submitAppDockConfiguration(configuration)
}
