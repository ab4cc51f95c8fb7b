/*
 * Calls tapAndSetBpm(true) on the fragment each time the flow emits.
 */
package com.fendebex.pulse.ui.metronome.metro

import kotlinx.coroutines.flow.FlowCollector

internal class TapAndSetBpmCollector(private val fragment: MetronomeBaseFragment) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        fragment.tapAndSetBpm(true)
    }
}
