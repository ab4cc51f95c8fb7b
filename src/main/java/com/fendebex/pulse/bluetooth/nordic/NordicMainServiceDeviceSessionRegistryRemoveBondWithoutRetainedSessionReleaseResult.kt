/*
 * Releases the device lease and returns the release call's BleResult to the caller unchanged.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDeviceLease

import kotlin.Unit

private suspend fun NordicMainServiceDeviceSessionRegistry.releaseResult(
    lease: WearableDeviceLease
): BleResult<Unit> = lease.release()
