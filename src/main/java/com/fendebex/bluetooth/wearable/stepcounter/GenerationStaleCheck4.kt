package com.fendebex.bluetooth.wearable.stepcounter

import com.fendebex.bluetooth.wearable.stepcounter.DefaultWearableDeviceStepCounter.Generation
import com.fendebex.bluetooth.wearable.stepcounter.DefaultWearableDeviceStepCounter.StepContext

// True when the device is no longer ready (null) or its generation differs from the admitted one.
internal class GenerationStaleCheck4(
    private val admitted: StepContext,
) : suspend (Generation?) -> Boolean {
    /**
     * Null counts as stale on its own, so a lost device stays stale even if admitted.generation
     * were null.
     */
    override suspend fun invoke(generation: Generation?): Boolean {
        return generation == null || generation != admitted.generation
    }
}
