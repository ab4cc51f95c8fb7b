package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

/**
 * Accepts the legacy core ownership callback without sending anything to the device.
 */
internal suspend fun admitLegacyCoreOwnershipCallback(
  device:
    WearableDevice,
): BleResult<Unit> =
  BleResult.Success(
    Unit,
  )
