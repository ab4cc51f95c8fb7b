/*
 * Has no fields, so its type alone carries the signal.
 */
package com.fendebex.pulse.ui.metronome.eventbus

class KeepTappingSBPTapEvent
