/*
 * Reacts to each device state. When the counter yields a ready step context, it ensures a
 * subscription for that context. Otherwise it clears the stored subscription generation.
 */
package com.fendebex.bluetooth.wearable.stepcounter

import com.fendebex.bluetooth.wearable.WearableDeviceState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock

private class StepCounterStartCollector(
    private val counter: DefaultWearableDeviceStepCounter,
) : FlowCollector<WearableDeviceState> {
    override suspend fun emit(value: WearableDeviceState) {
        val admitted = counter.readyStepContext(value)
        if (admitted != null) {
            counter.ensureSubscriptionUntilReady(admitted)
        } else {
            // The reset happens under the subscription mutex, so it cannot interleave with other
            // code holding that lock.
            counter.subscriptionMutex.withLock { counter.subscriptionGeneration = null }
        }
    }
}
