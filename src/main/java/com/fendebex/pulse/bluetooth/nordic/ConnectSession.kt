/*
 * Connects the device held by the session's lease and returns the device's result as is.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.pulse.bluetooth.nordic.NordicMainServiceDeviceSessionRegistry.OwnedSession

internal suspend fun NordicMainServiceDeviceSessionRegistry.connectSession(
    session: OwnedSession,
    reconnecting: Boolean
): BleResult<Unit> {
    // The reconnecting flag picks which of the registry's connection options go to the device.
    return session.lease.device.connect(
        connectionOptions(reconnecting)
    )
}
