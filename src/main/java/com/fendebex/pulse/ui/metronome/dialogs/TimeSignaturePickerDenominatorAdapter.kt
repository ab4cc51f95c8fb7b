/*
 * Maps denominator strings from MetronomeConstants.denominatorValues to wheel positions and back,
 * with the valid range taken from that list's size.
 */
package com.fendebex.pulse.ui.metronome.dialogs

import com.fendebex.commons.constants.MetronomeConstants
import com.super_rabbit.wheel_picker.WheelAdapter

class TimeSignaturePickerDenominatorAdapter : WheelAdapter() {

    override fun getMinValidIndex(): Int = 0

    override fun getMaxValidIndex(): Int = MetronomeConstants.denominatorValues.size - 1

    override fun getTextWithMaximumLength(): String = "   16   "

    override fun getPosition(vale: String): Int {
        MetronomeConstants.denominatorValues.forEachIndexed { index, denom ->
            if (denom == vale) return index
        }
        // Lookup returns the first matching index, and an unknown string selects position 0 rather
        // than failing.
        return 0
    }

    override fun getValue(position: Int): String =
        if (position >= 0 && position < MetronomeConstants.denominatorValues.size)
            MetronomeConstants.denominatorValues[position]
        else ""

}
