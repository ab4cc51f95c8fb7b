/*
 * Records tap timestamps in a queue and shows or hides a keep-tapping hint through an optional
 * callback as the tap count crosses fixed limits.
 */
package com.fendebex.pulse.ui.metronome.metro

import java.util.LinkedList

class TapHelper {
    val tapQueue = LinkedList<Long>()

    val QUEUE_AVERAGE_LIMIT = 4
    val QUEUE_SHOW_KEEP_TAPPING_START_LIMIT = 1
    val QUEUE_SHOW_KEEP_TAPPING_END_LIMIT = 3

    var tapInterface: TapInterface? = null

    fun setOnTapInterface(tapInterface: TapInterface) {
        this.tapInterface = tapInterface
    }

    fun resetTapHelper() {
        tapInterface?.showKeepTapping(false)
        tapQueue.clear()
    }

    val tapCounter: Int
        get() = tapQueue.size

    fun createTap(timeOfTap: Long) {
        // Integer division truncates the stored value, so a tap at 12345 is queued as 1234.
        val currentTimeMs = timeOfTap / 10

        tapQueue.add(currentTimeMs)

        // With limits 1 and 3, the hint turns on at the first tap and turns off from the third tap
        // onward.
        if (tapQueue.size == QUEUE_SHOW_KEEP_TAPPING_START_LIMIT) {
            tapInterface?.showKeepTapping(true)
        }

        if (tapQueue.size >= QUEUE_SHOW_KEEP_TAPPING_END_LIMIT) {
            tapInterface?.showKeepTapping(false)
        }
    }

    interface TapInterface {
        fun onTapTempoChanged(tempo: Float)
        fun showKeepTapping(toShow: Boolean)
    }
}
