package com.fendebex.pulse.ui.midi

/**
 * representing a SBMidi estimation if its a INPUT, OUTPUT or BOTH
 */
enum class SBMidiPortIoTypeEnum {
    /**
     * Declaration order matters: the adapter's setMidiDevices compares SBMidiObject.portIoType
     * against these ordinals.
     */
    UNKNOWN,
    INPUT,
    OUTPUT,
    INPUT_AND_OUTPUT
}
