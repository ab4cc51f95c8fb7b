/*
 * Adapts a collector of metronome generations to accept device states, forwarding for each state
 * the generation of its ready metronome product, or null when there is none.
 */
package com.fendebex.bluetooth.wearable.metronome

import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.metronome.DefaultWearableDeviceMetronome.MetronomeGeneration

import kotlinx.coroutines.flow.FlowCollector

internal class GenerationMappingCollector(
  private val collector: FlowCollector<MetronomeGeneration?>,
  private val metronome: DefaultWearableDeviceMetronome,
) : FlowCollector<WearableDeviceState> {
  override suspend fun emit(value: WearableDeviceState) {
    collector.emit(with(metronome) { value.readyMetronomeProduct() }?.generation)
  }
}
