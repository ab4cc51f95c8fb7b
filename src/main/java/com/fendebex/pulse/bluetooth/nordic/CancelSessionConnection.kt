/*
 * Asks the device held by the session's lease to cancel its connection, and returns the device's
 * result unchanged.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.pulse.bluetooth.nordic.NordicMainServiceDeviceSessionRegistry.OwnedSession

internal suspend fun cancelSessionConnection(session: OwnedSession): BleResult<Unit> {
    return session.lease.device.cancelConnection()
}
