/*
 * Sends an app dock configuration to a wearable device through its settings and returns the
 * command outcome, which carries a CoreAppDockWriteReceipt, inside a BleResult.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.appdock.AppDockConfiguration
import com.fendebex.bluetooth.wearable.settings.appdock.CoreAppDockWriteReceipt
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandOutcome

internal suspend fun WearableDevice.submitAppDockConfigurationFirst(
    configuration: AppDockConfiguration,
): BleResult<WearableSettingsCommandOutcome<CoreAppDockWriteReceipt>> {
    // Same call as submitAppDockConfigurationSecond; the configuration is forwarded exactly as
    // given.
    return settings.submitAppDockConfiguration(configuration)
}
