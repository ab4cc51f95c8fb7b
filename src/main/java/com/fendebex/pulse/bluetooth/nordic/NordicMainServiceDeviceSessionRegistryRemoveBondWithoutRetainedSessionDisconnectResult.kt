/*
 * Asks the leased device to disconnect and hands back the resulting BleResult without inspecting
 * it.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDeviceLease

import kotlin.Unit

private suspend fun NordicMainServiceDeviceSessionRegistry.disconnectResult(
    lease: WearableDeviceLease
): BleResult<Unit> = lease.device.disconnect()
