/*
 * Runs the supplied suspending pre-connect step and returns its BleResult unchanged.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult

private suspend fun executeConnectAttemptPreparation(
    beforeConnect: suspend () -> BleResult<Unit>
): BleResult<Unit> =
    beforeConnect()
