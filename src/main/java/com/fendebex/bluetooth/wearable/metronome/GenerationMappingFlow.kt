/*
 * Turns a flow of device states into a flow of metronome generations, one value per upstream
 * state, by wrapping the downstream collector in a GenerationMappingCollector and collecting the
 * upstream with it.
 */
package com.fendebex.bluetooth.wearable.metronome

import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.metronome.DefaultWearableDeviceMetronome.MetronomeGeneration

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class GenerationMappingFlow(
  private val upstream: Flow<WearableDeviceState>,
  private val metronome: DefaultWearableDeviceMetronome,
) : Flow<MetronomeGeneration?> {
  override suspend fun collect(
    collector: FlowCollector<MetronomeGeneration?>,
  ) {
    upstream.collect(GenerationMappingCollector(collector, metronome))
  }
}
