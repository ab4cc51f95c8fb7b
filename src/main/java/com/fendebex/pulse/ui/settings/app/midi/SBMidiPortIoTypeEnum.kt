/*
 * Classifies a MIDI port as input, output, both, or unknown.
 */
package com.fendebex.pulse.ui.settings.app.midi

enum class SBMidiPortIoTypeEnum {
    UNKNOWN,
    INPUT,
    OUTPUT,
    INPUT_AND_OUTPUT
}
