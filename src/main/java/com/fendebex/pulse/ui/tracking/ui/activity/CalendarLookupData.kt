/*
 * Bundles string-keyed maps of sessions, per-day and per-month practice seconds, monthly session
 * counts, practiced dates and a streak goal.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import com.fendebex.pulse.ui.tracking.util.PracticeTrackingSessionData

private data class CalendarLookupData(
    val sessionLookup: Map<String, List<PracticeTrackingSessionData>>,
    val dayPracticeSeconds: Map<String, Long>,
    val monthSessionCount: Map<String, Int>,
    val monthPracticeSeconds: Map<String, Long>,
    val practicedDates: Set<String>,
    val streakGoal: Int
)
