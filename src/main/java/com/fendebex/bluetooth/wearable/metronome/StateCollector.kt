/*
 * Keeps the metronome's subscriptions in step with device state. Each emitted state either ensures
 * subscriptions for a ready metronome product or resets the subscription bookkeeping.
 */
package com.fendebex.bluetooth.wearable.metronome

import com.fendebex.bluetooth.wearable.WearableDeviceState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock

internal class StateCollector(
    private val metronome: DefaultWearableDeviceMetronome,
) : FlowCollector<WearableDeviceState> {
    override suspend fun emit(state: WearableDeviceState) {
        val context = with(metronome) { state.readyMetronomeProduct() }
        if (context != null) {
            metronome.ensureSubscriptions(context)
        } else {
            // Generation and settled characteristics are reset together under the mutex, so code
            // holding the same lock never sees one cleared without the other.
            metronome.subscriptionMutex.withLock {
                metronome.subscriptionGeneration = null
                metronome.settledSubscriptionCharacteristics.clear()
            }
        }
    }
}
