/*
 * Reports a picked date and time, marking the choice as provisional or as confirmed by the done
 * button.
 */
package com.fendebex.pulse.ui.tracking.util

import com.fendebex.pulse.ui.metronome.contextmenu.base.BaseListener

interface CustomDatePickerListener : BaseListener {
    fun onTimeSelected(date: String, time: String, temporary: Boolean = true, doneButtonPressed: Boolean = false)
}
