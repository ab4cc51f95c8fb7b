/*
 * Declares the step counter contract: a flow of events, collection driven by callbacks with a
 * readiness hook, and suspending commands to enable the counter and to request and acknowledge
 * records, each returning a BleResult.
 */
package com.fendebex.bluetooth.wearable.stepcounter

import com.fendebex.bluetooth.transport.BleResult
import kotlinx.coroutines.flow.Flow

interface WearableDeviceStepCounter {
    val events: Flow<WearableStepCounterEvent>

    suspend fun collectEvents(
        onReady: suspend () -> Unit,
        consumer: suspend (WearableStepCounterEvent) -> Unit,
    )

    suspend fun setEnabled(enabled: Boolean): BleResult<Unit>

    suspend fun requestRecords(): BleResult<Unit>

    suspend fun acknowledgeRecords(): BleResult<Unit>
}
