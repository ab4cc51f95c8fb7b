/*
 * Holds a single boolean count-in state flag and has no behavior.
 */
package com.fendebex.pulse.ui.metronome.eventbus

class CountInExecutionEvent(val countInState: Boolean)
