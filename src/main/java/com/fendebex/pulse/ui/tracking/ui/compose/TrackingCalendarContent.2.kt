package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fendebex.pulse.ui.tracking.model.CalendarMonthItem
import com.fendebex.pulse.ui.tracking.util.PracticeTrackingSessionData

/**
 * Zero spacing keeps the month header flush against its date grid; raising it adds a gap between
 * them in every month section.
 */
private val MONTH_HEADER_SPACING = 0.dp

/**
 * Draws one calendar month as its header stacked above its date grid, forwarding all callbacks and
 * colours to the grid unchanged.
 */
@Composable
private fun MonthSection(
    item: CalendarMonthItem,
    cellSize: Dp,
    sessionsByDate: Map<String, List<PracticeTrackingSessionData>>,
    selectedPracticeDate: String?,
    onDateClick: (String) -> Unit,
    onMonthHeaderClick: () -> Unit,
    onDateLongClick: (String) -> Unit,
    onBlurToggle: (Boolean, Long) -> Unit,
    onZoomToggle: (Float) -> Unit,
    colonBackground: Color,
    subtitleText: Color,
    colonYellow: Color,
    lightGray: Color,
    monoBorder: Color,
    monoFill: Color
) {
    // Full width with start alignment keeps a header or grid narrower than the row on the left
    // edge.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(MONTH_HEADER_SPACING),
        horizontalAlignment = Alignment.Start
    ) {

        // The header is shown blurred when any date of the month is blurred.
        MonthHeader(
            item.monthName,
            item.year,
            item.totalSessions,
            item.totalPracticedSeconds,
            item.dateStates.any { it.isBlurred },
            cellSize,
            monoBorder
        )

        // Receives the same date states used for the header's blur check.
        MonthDateGrid(
            year = item.year,
            month = item.monthIndex,
            dateStates = item.dateStates,
            cellSize = cellSize,
            sessionsByDate = sessionsByDate,
            selectedPracticeDate = selectedPracticeDate,
            onDateClick = onDateClick,
            onMonthHeaderClick = onMonthHeaderClick,
            onDateLongClick = onDateLongClick,
            onBlurToggle = onBlurToggle,
            onZoomToggle = onZoomToggle,
            colonBackground = colonBackground,
            subtitleText = subtitleText,
            colonYellow = colonYellow,
            lightGray = lightGray,
            monoBorder = monoBorder,
            monoFill = monoFill
        )

    }
}
