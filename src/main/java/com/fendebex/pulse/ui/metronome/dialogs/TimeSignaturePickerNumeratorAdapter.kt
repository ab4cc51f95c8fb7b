/*
 * Maps numerators to wheel positions by arithmetic instead of searching a list: position p shows p
 * + 1, so "7" sits at position 6.
 */
package com.fendebex.pulse.ui.metronome.dialogs

import com.fendebex.commons.constants.MetronomeConstants
import com.super_rabbit.wheel_picker.WheelAdapter

class TimeSignaturePickerNumeratorAdapter : WheelAdapter() {

    override fun getMinValidIndex(): Int = 0

    override fun getMaxValidIndex(): Int = MetronomeConstants.numeratorValues.size - 1

    override fun getTextWithMaximumLength(): String = "   16   "

    override fun getPosition(vale: String): Int {
        // A non-numeric string makes toInt throw NumberFormatException.
        return vale.toInt() - 1
    }

    override fun getValue(position: Int): String =
        if (position >= 0 && position < 16)
            (position + 1).toString()
        else ""

}
