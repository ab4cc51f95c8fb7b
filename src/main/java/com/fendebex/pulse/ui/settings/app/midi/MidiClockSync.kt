/*
 * Lists the four clock sync choices: send and receive, send only, receive only, or none.
 */
package com.fendebex.pulse.ui.settings.app.midi

enum class MidiClockSync{
    SEND_AND_RECEIVE, SEND, RECEIVE, NONE
}
