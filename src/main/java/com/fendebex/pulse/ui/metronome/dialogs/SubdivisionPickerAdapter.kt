/*
 * Maps subdivision strings handed in by the caller to wheel positions and back. Valid indexes are
 * fixed at 0 to 14 whatever the array size, and positions past the array's end yield an empty
 * string.
 */
package com.fendebex.pulse.ui.metronome.dialogs

import com.super_rabbit.wheel_picker.WheelAdapter

class SubdivisionPickerAdapter(private val subdivisionStringsArray: Array<String>) : WheelAdapter() {

    override fun getMinValidIndex(): Int = 0

    override fun getMaxValidIndex(): Int = 14

    override fun getTextWithMaximumLength(): String = "   q;.;\u0217;\u0217;\u0217;\u0217;\u0217;\u0217;\u0217;u   "

    override fun getPosition(vale: String): Int {
        subdivisionStringsArray.forEachIndexed { index, note ->
            if (note == vale) return index
        }
        // No match falls back to the first position rather than failing.
        return 0
    }

    override fun getValue(position: Int): String =
        if (position >= 0 && position < subdivisionStringsArray.size)
            subdivisionStringsArray[position]
        else ""

}
