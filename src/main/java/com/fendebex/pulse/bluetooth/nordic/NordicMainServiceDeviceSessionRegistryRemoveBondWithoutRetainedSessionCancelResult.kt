/*
 * Asks the leased device to cancel its connection and returns that call's BleResult unchanged.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDeviceLease

import kotlin.Unit

private suspend fun NordicMainServiceDeviceSessionRegistry.cancelConnectionResult(
    lease: WearableDeviceLease
): BleResult<Unit> = lease.device.cancelConnection()
