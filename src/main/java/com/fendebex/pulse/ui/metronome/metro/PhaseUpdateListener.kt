/*
 * Callback interface that hands a single Float phase value to its implementer.
 */
package com.fendebex.pulse.ui.metronome.metro

interface PhaseUpdateListener {
    fun onPhaseUpdate(phase: Float)
}
