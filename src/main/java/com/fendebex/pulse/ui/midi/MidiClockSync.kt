/*
 * Four clock sync modes: send and receive, send only, receive only, or none.
 */
package com.fendebex.pulse.ui.midi

enum class MidiClockSync {
    SEND_AND_RECEIVE,
    SEND,
    RECEIVE,
    NONE
}
