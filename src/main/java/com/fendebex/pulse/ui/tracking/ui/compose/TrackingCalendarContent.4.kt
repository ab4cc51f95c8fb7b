package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fendebex.pulse.ui.tracking.model.CalendarDateState
import com.fendebex.pulse.ui.tracking.util.PracticeTrackingSessionData
import java.util.Calendar
import java.util.Locale
import kotlin.collections.chunked
import kotlin.collections.getOrNull

private val GRID_ROW_SPACING = 0.dp

private val GRID_ROW_BOTTOM_PADDING = 0.dp

private val GRID_ROW_TOP_PADDING = 0.dp

// Month date grid: lays out calendar rows of day cells and wires up their callbacks.
@Composable
private fun MonthDateGrid(
  year: Int,
  month: Int,
  dates: List<CalendarDateState>,
  horizontalPadding: Dp,
  sessionsByDate: Map<String, List<PracticeTrackingSessionData>>,
  selectedDate: String?,
  onDateClick: (String) -> Unit,
  onDateAction: () -> Unit,
  onDateLongClick: (String) -> Unit,
  onSessionToggle: (Boolean, Long) -> Unit,
  onPositioned: (Float) -> Unit,
  doneSessionColor: Color,
  notDoneSessionColor: Color,
  strokeColor: Color,
  textColor: Color,
  backgroundColor: Color,
  todayBackgroundColor: Color,
) {
  val isTablet = isTabletDevice()
  // A tablet row holds two weeks. For example, 31 entries make rows of 14, 14 and 3 on a tablet,
  // and 7, 7, 7, 7 and 3 on a phone.
  val columns = if (isTablet) 14 else 7
  // The column count comes only from isTablet, so these two keys cover every input to the
  // chunking.
  val chunkedDates = remember(dates, isTablet) { dates.chunked(columns) }
  Column(
    modifier = Modifier.fillMaxWidth().padding(horizontal = horizontalPadding),
    verticalArrangement = Arrangement.spacedBy(GRID_ROW_SPACING),
    horizontalAlignment = Alignment.Start,
  ) {
    chunkedDates.forEach { row ->
      val isTodayRow = row.any { it.isToday }
      // Only the row containing today reports its position. With a top of 400 and a height of 60,
      // it reports 430.
      Row(
        modifier =
          Modifier.fillMaxWidth()
            .then(
              if (isTodayRow)
                Modifier.onGloballyPositioned(
                  remember(onPositioned) {
                    { coordinates: LayoutCoordinates ->
                      // Vertical center of today's row in window coordinates
                      onPositioned(coordinates.positionInWindow().y + coordinates.size.height / 2f)
                    }
                  }
                )
              else Modifier
            )
            .padding(top = GRID_ROW_TOP_PADDING, bottom = GRID_ROW_BOTTOM_PADDING),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
      ) {
        for (col in 0 until columns) {
          // A short last row is padded with blank cells (no day) so every row has the full column
          // count and the weights line up.
          val dateState = row.getOrNull(col) ?: CalendarDateState(null, false)
          val cellModifier =
            Modifier
              .weight(1f)
          Box(
            modifier = cellModifier,
            contentAlignment = Alignment.Center,
          ) {
            val dateString =
              dateState.dayOfMonth?.let {
                // The month is 0-based, so month 0, day 5 gives "YYYY-01-05". Keys in
                // sessionsByDate and selectedDate must use this same format to match.
                String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month + 1, it)
              }
            val dateMillis =
              dateState.dayOfMonth?.let {
                // Midnight local time of that day. The month is passed unchanged because Calendar
                // months are also 0-based.
                Calendar.getInstance(Locale.getDefault()).apply {
                    set(year, month, it, 0, 0, 0)
                    set(Calendar.MILLISECOND, 0)
                  }
                  .timeInMillis
              }
            val daySessions = dateString?.let { sessionsByDate[it] } ?: emptyList()

            // A blank cell is never selected, even when selectedDate is null.
            val isSelected = dateString != null && selectedDate == dateString

            // Blank cells ignore clicks and report 0L as the date when sessions are toggled.
            DateCell(
              dateState = dateState,
              daySessions = daySessions,
              isSelected = isSelected,
              onClick = remember(dateString, onDateClick) { { dateString?.let { onDateClick(it) } } },
              onAction = onDateAction,
              onLongClick = onDateLongClick,
              onSessionsChanged =
                remember(dateMillis, onSessionToggle, dateState) {
                  { done: Boolean -> onSessionToggle(done, dateMillis ?: 0L) }
                },
              drawHorizontalLeft = col == 0,
              drawHorizontalRight = col == columns - 1,
              horizontalGap = horizontalPadding,
              doneSessionColor = doneSessionColor,
              notDoneSessionColor = notDoneSessionColor,
              strokeColor = strokeColor,
              textColor = textColor,
              todayBackgroundColor = todayBackgroundColor,
              backgroundColor = backgroundColor,
            )
          }
        }
      }
    }
  }
}
