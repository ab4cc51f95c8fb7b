package com.fendebex.pulse.ui.metronome.contextmenu.enums

/**
 * enum describing types of modifiers, if any of them was selected.
 */
enum class MetronomeModifierType(val value: Int) {
    NONE(0),
    SONG_DURATION(1),
    STOPWATCH(2),
    TEMPO_CHANGE(3),
    BEATS_TRAINER(4);


    /**
     * fromInt throws NoSuchElementException for values outside 0 to 4; keep each value unique so
     * the lookup has one match.
     */
    companion object {
        /**
         * Function which is mapping ints into actual
         * MetronomeModifierType objects.
         */
        fun fromInt(value: Int) = MetronomeModifierType.values()
            .first { it.value == value }
    }
}
