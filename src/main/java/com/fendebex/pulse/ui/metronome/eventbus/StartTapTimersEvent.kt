/*
 * Carries one integer timerInterval value and no behavior.
 */
package com.fendebex.pulse.ui.metronome.eventbus

class StartTapTimersEvent(val timerInterval: Int)
