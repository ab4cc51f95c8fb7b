/*
 * Callback contract notified when a practice session starts and when it ends.
 */
package com.fendebex.pulse.ui.tracking.tracking_interface

interface PracticeTrackingManagerDelegate {
    fun practiceStarted()
    fun practiceEnded()
}
