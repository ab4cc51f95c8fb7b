/*
 * Keeps the current practice session and a paused time in mutable companion fields, shared across
 * the whole process.
 */
package com.fendebex.pulse.ui.tracking.model

class TrackingSession {
    companion object {
        var practiceSessionModel: PracticeTrackingSession? = null
        var pausedTime : Long = 0L
    }
}
