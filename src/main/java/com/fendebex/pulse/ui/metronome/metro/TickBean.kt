/*
 * Immutable holder of a tick's timeout, measure, color and optional downbeat flag.
 */
package com.fendebex.pulse.ui.metronome.metro

data class TickBean(
        val timeout: Int,
        val measure: Int,
        val color: Int,
        val isDownBeatTriggered: Boolean?
)
