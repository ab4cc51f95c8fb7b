package com.fendebex.bluetooth.wearable.metronome

import com.fendebex.bluetooth.wearable.metronome.DefaultWearableDeviceMetronome.MetronomeGeneration

// True once the observed generation is gone or differs from the admitted one.
private class AdmittedGenerationFilter(
  private val admittedGeneration: MetronomeGeneration,
) : suspend (MetronomeGeneration?) -> Boolean {
  /**
   * A null generation counts as a change, so losing the device ends the wait as a replacement
   * does.
   */
  override suspend fun invoke(value: MetronomeGeneration?): Boolean =
    value == null || value != admittedGeneration
}
