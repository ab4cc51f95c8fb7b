/*
 * Asks the leased device to remove its bond and returns that result unchanged.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDeviceLease

internal suspend fun NordicMainServiceDeviceSessionRegistry.removeBondResult(
  lease: WearableDeviceLease
): BleResult<Unit> = lease.device.removeBond()
