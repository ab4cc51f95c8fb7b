/*
 * Maps each pedal key to a row position, to the preferences key that stores its chosen function
 * id, and to the function used when nothing is stored. fromInt turns a position back into a
 * button.
 */
package com.fendebex.pulse.ui.settings.app.footpedal

enum class FootPedalButton(val value: Int){
    UP_ARROW(0),
    DOWN_ARROW(1),
    LEFT_ARROW(2),
    RIGHT_ARROW(3),
    RETURN(4),
    SPACE(5);

    fun prefKey(): String {
        return when (this) {
            UP_ARROW -> "foot_pedal_button_up_arrow"
            DOWN_ARROW -> "foot_pedal_button_down_arrow"
            LEFT_ARROW -> "foot_pedal_button_left_arrow"
            RIGHT_ARROW -> "foot_pedal_button_right_arrow"
            RETURN -> "foot_pedal_button_return"
            SPACE -> "foot_pedal_button_space"
        }
    }

    fun defaultFunctionId(): Int {
        return when (this) {
            UP_ARROW -> FootPedalFunction.PREV_SONG.value
            DOWN_ARROW -> FootPedalFunction.NEXT_SONG.value
            LEFT_ARROW -> FootPedalFunction.NO_ACTION.value
            RIGHT_ARROW -> FootPedalFunction.NO_ACTION.value
            RETURN -> FootPedalFunction.BMP_TAP.value
            SPACE -> FootPedalFunction.PLAY_PAUSE.value
        }
    }

    companion object {
        /**
         * Throws NoSuchElementException when no button has the given value, so callers must pass 0
         * to 5.
         */
        fun fromInt(value: Int) = FootPedalButton.values().first { it.value == value }
    }
}
