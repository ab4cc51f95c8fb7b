package com.fendebex.pulse.ui.metronome.contextmenu.enums

/**
 * enum for options available when user is choosing context menu function
 * OFF means function is not in use at all
 * BY_BAR means function is working on bar basis
 * BY_TIME means function is working on time basis.
 */
enum class ContextMenuOption(val value: Int) {
    OFF(0),
    BY_BAR(1),
    BY_TIME(2);


    /**
     * fromInt throws NoSuchElementException for any value other than 0, 1 or 2, so values must
     * stay unique.
     */
    companion object {
        /**
         * Function which is mapping ints into actual
         * ContextMenuOption objects.
         */
        fun fromInt(value: Int) = ContextMenuOption.values()
                .first { it.value == value }
    }
}
