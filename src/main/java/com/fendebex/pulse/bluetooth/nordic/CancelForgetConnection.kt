/*
 * Cancels the connection of the device held by an owned session's lease and returns that call's
 * result unchanged.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult

internal suspend fun NordicMainServiceDeviceSessionRegistry.cancelForgetConnection(
  session: NordicMainServiceDeviceSessionRegistry.OwnedSession
): BleResult<Unit> = session.lease.device.cancelConnection()
