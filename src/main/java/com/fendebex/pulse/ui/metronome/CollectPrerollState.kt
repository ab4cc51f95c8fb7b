/*
 * Pipes preroll flags from the metronome hub into MainActivity through PrerollCollector.
 */
package com.fendebex.pulse.ui.metronome

import com.fendebex.pulse.ui.metronome.events.MetronomeEventHub

internal suspend fun MainActivity.collectPrerollState() {
    MetronomeEventHub.prerollState.collect(PrerollCollector(this))
}
