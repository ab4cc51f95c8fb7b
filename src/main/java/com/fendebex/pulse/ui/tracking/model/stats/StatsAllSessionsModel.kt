/*
 * Holds one month-year's practice sessions with their count and a preformatted total duration.
 */
package com.fendebex.pulse.ui.tracking.model.stats

import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession

data class StatsAllSessionsModel(
    val monthYear: String,
    val sessions: List<PracticeTrackingSession>,
    val itemCount: Int,
    val totalDuration: String
)
