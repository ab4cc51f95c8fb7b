/*
 * Three metronome wake durations, one of them with no time limit.
 */
package com.fendebex.pulse.ui.settings.device.compose

enum class DisplayWakeMetronomeOption {
    TWENTY_SECONDS,
    ONE_HUNDRED_TWENTY_SECONDS,
    INDEFINITE
}
