/*
 * Asks the device held by the session's lease to remove its bond, and returns the device's result
 * unchanged.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.pulse.bluetooth.nordic.NordicMainServiceDeviceSessionRegistry.OwnedSession

internal suspend fun removeSessionBond(session: OwnedSession): BleResult<Unit> {
    return session.lease.device.removeBond()
}
