/*
 * Releases the session's lease itself, not the device it holds, and returns the lease's result.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.pulse.bluetooth.nordic.NordicMainServiceDeviceSessionRegistry.OwnedSession

internal suspend fun releaseSessionLease(session: OwnedSession): BleResult<Unit> {
    return session.lease.release()
}
