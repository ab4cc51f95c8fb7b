/*
 * Schedules the pre-start blink from each emitted counter value, but only during the first few
 * taps.
 */
package com.fendebex.pulse.ui.metronome.metro

import kotlinx.coroutines.flow.FlowCollector

internal class TapCounterCollector(private val fragment: MetronomeBaseFragment) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        val counter = value
        // The value minus 60 is the postDelayed delay in milliseconds; for example, 500 gives 440.
        // Values of 60 or less schedule nothing.
        val delayTime = (counter - 60).toLong()
        if (delayTime > 0 && fragment.metronomeViewModel.tapHelper.tapCounter <= 3) {
            fragment.blinkHandler!!.postDelayed(fragment.mBlinkBeforeStart, delayTime)
        }
    }
}
