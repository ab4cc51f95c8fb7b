/*
 * A read-only snapshot of one device session: address, phase, connection and bond state, reconnect
 * flag and last failure.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleBondState
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.wearable.WearableConnectionState

/**
 * lastFailure defaults to null, so it may be omitted.
 */
data class NordicMainServiceDeviceSessionState(
  val address: String,
  val phase: NordicMainServiceDeviceSessionPhase,
  val connectionState: WearableConnectionState,
  val bondState: BleBondState,
  val reconnecting: Boolean,
  val lastFailure: BleFailure? = null,
)
