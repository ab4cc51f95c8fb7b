package com.fendebex.pulse.services

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.pulse.PulseInteractionAccess

/**
 * Submits the given interaction access to the device settings.
 * A failure is passed on as is; a success is reduced to a [Unit] result.
 */
suspend fun WearableDevice.submitPulseInteractionAccess(interactionAccess: PulseInteractionAccess): BleResult<Unit> =
    when (val result = settings.submitPulseInteractionAccess(interactionAccess)) {
        is BleResult.Success -> BleResult.Success(Unit)
        is BleResult.Failure -> result
    }
