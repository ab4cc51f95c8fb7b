/*
 * Sends a device-name write to the executor that matches the command variant, then maps that
 * executor's result into a name-write receipt.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommand

private suspend fun DurableWearableSettingsCommandCoordinator.submitDeviceNameCommand(
    command: BleResult<WearableSettingsCommand>,
    name: String,
): BleResult<WearableDeviceNameWriteReceipt> =
    when (val value = (command as BleResult.Success<WearableSettingsCommand>).value) {
        is WearableSettingsCommand.CoreDeviceName ->
            mapCoreNameResult(coreNameExecutor.setDeviceName(name))
        is WearableSettingsCommand.PulseDeviceName ->
            mapPulseNameResult(pulseExecutor.setDeviceName(name))
        else -> error("A validated device-name command changed type unexpectedly.")
    }
