/*
 * Asks the device held by the session's lease to prepare for unpairing and passes back its result,
 * which holds an unpair command outcome when it succeeds.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableUnpairCommandOutcome
import com.fendebex.pulse.bluetooth.nordic.NordicMainServiceDeviceSessionRegistry.OwnedSession

internal suspend fun prepareSessionForUnpair(
    session: OwnedSession
): BleResult<WearableUnpairCommandOutcome> {
    return session.lease.device.prepareForUnpair()
}
