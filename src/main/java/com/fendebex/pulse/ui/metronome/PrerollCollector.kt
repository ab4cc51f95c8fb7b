/*
 * Writes each preroll flag to the view model, then refreshes the pill state; a null holder skips
 * its step silently.
 */
package com.fendebex.pulse.ui.metronome

import kotlinx.coroutines.flow.FlowCollector

internal class PrerollCollector(private val activity: MainActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        activity.metronomeViewModel?.abletonPreroll?.value = value
        activity.metronomePillStateSource?.refresh()
    }
}
