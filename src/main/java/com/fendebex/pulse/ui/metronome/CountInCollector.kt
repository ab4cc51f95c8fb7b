/*
 * Passes each count-in flag straight to MainActivity.setCountInExecuting, with no filtering or
 * deduplication.
 */
package com.fendebex.pulse.ui.metronome

import kotlinx.coroutines.flow.FlowCollector

internal class CountInCollector(private val activity: MainActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        activity.setCountInExecuting(value)
    }
}
