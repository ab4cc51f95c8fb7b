/*
 * Contract for a nameable device holding MIDI mapping settings: a wheel enable flag, plus Int CC
 * numbers for the wheel, the two tap toggles and three vibration accents.
 */
package com.fendebex.devices.arch

interface MidiDevice: NameableDevice {
    var midiMappingWheelEnabled: Boolean
    var midiMappingWheelCCSelected: Int
    var midiMappingTapToggleCCOne: Int
    var midiMappingTapToggleCCTwo: Int
    var midiVibrationCCMappingAccent1: Int
    var midiVibrationCCMappingAccent2: Int
    var midiVibrationCCMappingAccent3: Int
}
