/*
 * Clears the UI's connecting state once the hub reports a terminal phase for the exact Nordic
 * attempt on screen. A different address (compared case-insensitively), token or transport, or a
 * phase that is not terminal, returns the state unchanged.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.devices.events.DeviceConnectionTransport
import com.fendebex.devices.events.DeviceEventHub

internal object NordicConnectionAttemptUiReducer {
    fun reduce(
        state: NordicConnectionAttemptUiState,
        attempt: DeviceEventHub.ConnectionAttemptStatePayload,
    ): NordicConnectionAttemptUiState {
        if (
            !state.isConnecting ||
            state.targetAddress?.equals(attempt.macAddress, ignoreCase = true) != true ||
            state.attemptToken != attempt.attemptToken ||
            !attempt.phase.isTerminal ||
            attempt.transport != DeviceConnectionTransport.NORDIC
        ) {
            return state
        }
        return NordicConnectionAttemptUiState(null, false, null)
    }
}
