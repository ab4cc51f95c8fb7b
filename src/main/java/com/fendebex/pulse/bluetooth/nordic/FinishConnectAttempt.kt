package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.pulse.bluetooth.nordic.NordicMainServiceDeviceSessionRegistry.OwnedSession
import kotlinx.coroutines.Deferred

// Waits for the running attempt, then cleans up the session unless it is being forgotten.
internal suspend fun NordicMainServiceDeviceSessionRegistry.finishConnectAttempt(
    attempt: Deferred<BleResult<Unit>>,
    session: OwnedSession,
    failure: BleResult.Failure
) {
    // join() neither rethrows nor returns the attempt's outcome; cleanup always reports the
    // caller's failure instead.
    attempt.join()
    // Checked only after the join, so a forget during the attempt skips cleanup.
    if (!session.forgetRequested) {
        cleanupSession(session, failure.failure, false, false, false)
    }
}
