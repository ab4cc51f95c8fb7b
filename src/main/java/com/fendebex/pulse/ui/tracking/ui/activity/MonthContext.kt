/*
 * Pairs one calendar month item with its date states so they travel together.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import com.fendebex.pulse.ui.tracking.model.CalendarDateState
import com.fendebex.pulse.ui.tracking.model.CalendarMonthItem

private data class MonthContext(
    val item: CalendarMonthItem,
    val dateStates: List<CalendarDateState>,
)
