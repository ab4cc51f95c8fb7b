/*
 * Forwards an unpair preparation to the leased device and returns its outcome result unchanged.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDeviceLease
import com.fendebex.bluetooth.wearable.WearableUnpairCommandOutcome

/**
 * Takes the lease directly rather than an owned session.
 */
internal suspend fun NordicMainServiceDeviceSessionRegistry.prepareUnpairResult(
  lease: WearableDeviceLease
): BleResult<WearableUnpairCommandOutcome> = lease.device.prepareForUnpair()
