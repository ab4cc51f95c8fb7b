/*
 * Four states a MIDI device connection can be in, UNKNOWN among them.
 */
package com.fendebex.pulse.data.model.pojos

enum class MidiDeviceConnectionStatus {
    UNKNOWN,
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
