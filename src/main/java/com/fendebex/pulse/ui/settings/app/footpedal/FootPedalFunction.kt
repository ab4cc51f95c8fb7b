/*
 * Lists pedal actions by id, and fromInt throws NoSuchElementException for an unknown id.
 */
package com.fendebex.pulse.ui.settings.app.footpedal

enum class FootPedalFunction(val value: Int){
    NO_ACTION(0),
    NEXT_SONG(1),
    PREV_SONG(2),
    BMP_TAP(3),
    PLAY_PAUSE(4),
    INC_BPM(5),
    DEC_BPM(6);

    companion object {
        fun fromInt(value: Int) = FootPedalFunction.values().first { it.value == value }
    }
}
