/*
 * Maps every device state to the generation of its ready step context and forwards it. It emits
 * null when readyStepContext reports no ready context, and repeated states are re-emitted.
 */
package com.fendebex.bluetooth.wearable.stepcounter

import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.stepcounter.DefaultWearableDeviceStepCounter.Generation

import kotlinx.coroutines.flow.FlowCollector

internal class GenerationFlowTwoCollector(
    private val collector: FlowCollector<Generation?>,
    private val counter: DefaultWearableDeviceStepCounter,
) : FlowCollector<WearableDeviceState> {
    override suspend fun emit(value: WearableDeviceState) {
        collector.emit(counter.readyStepContext(value)?.generation)
    }
}
