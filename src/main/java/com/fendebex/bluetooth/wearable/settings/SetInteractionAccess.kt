/*
 * Forwards the chosen PulseInteractionAccess to the coordinator's pulseExecutor without checks and
 * returns the resulting BleResult write receipt unchanged to the caller.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.settings.pulse.PulseDeviceSettingsWriteReceipt
import com.fendebex.bluetooth.wearable.settings.pulse.PulseInteractionAccess

internal suspend fun DurableWearableSettingsCommandCoordinator.setInteractionAccess(access: PulseInteractionAccess): BleResult<PulseDeviceSettingsWriteReceipt> =
    pulseExecutor.setInteractionAccess(access)
