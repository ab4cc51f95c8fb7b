/*
 * Turns a device-state flow into a flow of generations; nothing runs until collect is called, and
 * each collection subscribes to the upstream through its own GenerationFlowOneCollector.
 */
package com.fendebex.bluetooth.wearable.stepcounter

import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.stepcounter.DefaultWearableDeviceStepCounter.Generation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GenerationFlowOne(
    private val upstream: Flow<WearableDeviceState>,
    private val counter: DefaultWearableDeviceStepCounter,
) : Flow<Generation?> {
    override suspend fun collect(collector: FlowCollector<Generation?>) {
        upstream.collect(GenerationFlowOneCollector(collector, counter))
    }
}
