/*
 * Pairs the calendar months to render with a string-keyed session lookup and a locked-date blur
 * flag.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import com.fendebex.pulse.ui.tracking.model.CalendarMonthItem
import com.fendebex.pulse.ui.tracking.util.PracticeTrackingSessionData

private data class CalendarScreenData(
    val months: List<CalendarMonthItem>,
    val sessionLookup: Map<String, List<PracticeTrackingSessionData>>,
    val shouldBlurLockedDates: Boolean
)
