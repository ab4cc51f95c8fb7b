/*
 * Holds a single preroll boolean and no other data or behavior.
 */
package com.fendebex.pulse.ui.metronome.eventbus

class SetPrerollPlayPauseState(val preroll: Boolean)
