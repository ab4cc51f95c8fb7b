/*
 * Shows a scrolling list of calendar months and, after the first layout, scrolls once so that the
 * reported today row sits at the vertical centre of the calendar box. The box writes its own
 * centre into remembered state, and each month writes the centre of today's row through a
 * callback. An effect reads that pair a single time and scrolls. A second effect watches the
 * scroll position and tells the caller whether the top month is scrolled past its last blurred
 * row. One selected-day key is held here and shared by every month, so selecting a day in one
 * month clears the selection in all others.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fendebex.pulse.ui.tracking.model.CalendarMonthItem
import com.fendebex.pulse.ui.tracking.util.PracticeTrackingSessionData

/*
 * Scrollable list of calendar months. Scrolls once so that today's row sits at the
 * centre of the calendar and reports whether a month with blurred days is at the top.
 */
@Composable
fun TrackingCalendarContent(
    innerPadding: PaddingValues,
    months: List<CalendarMonthItem>,
    primaryRowHeight: Dp,
    extraSpacing: Dp,
    bottomPadding: Dp = ZERO_DP,
    onBlurredMonthAtTopChanged: (Boolean) -> Unit = {},
    sessionsByDate: Map<String, List<PracticeTrackingSessionData>> = emptyMap(),
    onMonthSelected: (monthName: String) -> Unit = {},
    onDaySelected: (Boolean, Long) -> Unit = { _, _ -> },
    primaryColor: Color,
    secondaryColor: Color,
    todayColor: Color,
    blurredColor: Color,
    selectedColor: Color,
    outlineColor: Color
) {
    // Hoisted above the list so only one day can be selected across all months. Null means no day
    // is selected.
    var selectedDateKey by remember { mutableStateOf<String?>(null) }
    var calendarCenterY by remember { mutableStateOf<Float?>(null) }
    var todayRowCenterY by remember { mutableStateOf<Float?>(null) }
    // Kept in remember, so the centring scroll happens at most once while this composable stays in
    // the composition.
    var hasCenteredToday by remember { mutableStateOf(false) }
    // For 12 months this gives 10. For 0 or 1 month it is clamped to 0.
    val currentMonthIndex = maxOf(months.size - 2, 0)
    // The list opens one item before currentMonthIndex, pushed down by 210dp in pixels. With 12
    // months and a density of 2, that is index 9 at an offset of 420px.
    val listState = androidx.compose.foundation.lazy.rememberLazyListState(
        maxOf(currentMonthIndex - 1, 0),
        with(LocalDensity.current) { INITIAL_LIST_SCROLL_OFFSET_DP.roundToPx() }
    )
    // Used as a remember key below, so the pixel cutoffs are recomputed when the density changes.
    val density = LocalDensity.current
    val isTablet = isTabletDevice()
    // A grid row holds this many cells, so dividing a cell index by it gives the row number.
    val columns = if (isTablet) 14 else 7

    // Per month: whether it has blurred days, and the pixel height down to the end of its
    // last row that still holds blurred days (Int.MAX_VALUE when no visible day follows them).
    val blurredByMonth = remember(months) { months.map { m -> m.dateStates.any { it.isBlurred } } }
    // The result lines up index by index with months and blurredByMonth, and the scroll effect
    // relies on that alignment. Example: 7 columns and last blurred index 10 give row 1, so 35 + 0
    // + 0 + 32 × 2 = 99dp, which is 198px at a density of 2.
    val cutoffs = remember(months, columns, density) {
        months.map { month ->
            val dates = month.dateStates
            val lastBlurredIdx = dates.indexOfLast { it.dayOfMonth != null && it.isBlurred }
            val lastVisibleIdx = dates.indexOfLast { it.dayOfMonth != null }
            if (lastBlurredIdx != -1 && lastVisibleIdx != -1 && lastBlurredIdx < lastVisibleIdx) {
                val lastBlurredRow = lastBlurredIdx / columns
                val blurredGapHeightDp =
                    MONTH_HEADER_ESTIMATED_HEIGHT + MONTH_HEADER_SPACING + GRID_ROW_TOP_PADDING +
                        (DATE_ROW_TOTAL_HEIGHT * (lastBlurredRow + 1))
                with(density) { blurredGapHeightDp.roundToPx() }
            } else Int.MAX_VALUE
        }
    }
    // snapshotFlow emits only when the index/offset pair changes. The callback then receives true
    // only while the first visible item is a blurred month scrolled to at least its cutoff. A
    // month with an Int.MAX_VALUE cutoff can never be reported. The same boolean may be sent
    // several times in a row.
    LaunchedEffect(listState, blurredByMonth, cutoffs) {
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .collect { (firstIndex, firstOffset) ->
                val blurredAtTop = blurredByMonth.indices.any { idx ->
                    idx == firstIndex && blurredByMonth[idx] &&
                        firstOffset >= cutoffs[idx]
                }
                onBlurredMonthAtTopChanged(blurredAtTop)
            }
    }

    // Runs again whenever either centre changes, and acts only once both are known.
    LaunchedEffect(calendarCenterY, todayRowCenterY) {
        val centerYValue = calendarCenterY
        val todayRowCenterYValue = todayRowCenterY
        if (!hasCenteredToday && centerYValue != null && todayRowCenterYValue != null) {
            // This is set before the suspending scroll, so position updates caused by the scroll
            // itself do not scroll a second time.
            hasCenteredToday = true
            // A positive delta means today's row is below the centre, so the content scrolls up.
            // For example, 1100 − 800 gives scrollBy(300f).
            val deltaY = todayRowCenterYValue - centerYValue
            listState.scrollBy(deltaY)
        }
    }
    // The padding comes before onGloballyPositioned, so the reported centre is that of the area
    // below the top inset, measured in window coordinates.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .fillMaxSize()
            .padding(top = innerPadding.calculateTopPadding())
            .onGloballyPositioned { coordinates: LayoutCoordinates ->
                val centerY = coordinates.positionInWindow().y + (coordinates.size.height / 2f)
                calendarCenterY = centerY
            }
    ) {
        // A bottomPadding of zero or less, including the default, falls back to 80dp.
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(
                bottom = if (bottomPadding > 0.dp) bottomPadding else CALENDAR_BOTTOM_PADDING
            ),
            verticalArrangement = Arrangement.spacedBy(MONTH_SECTION_SPACING),
            flingBehavior = ScrollableDefaults.flingBehavior()
        ) {
            // Keys must be unique within the list, so two months with the same year and name would
            // clash. A single content type lets Compose reuse month compositions across items.
            items(
                items = months,
                key = { month ->
                    "${month.year}-${month.monthName}"
                },
                contentType = {
                    "month"
                }
            ) { currentMonth ->
                CalendarMonthContent(
                    month = currentMonth,
                    rowHeight = primaryRowHeight,
                    sessionsByDate = sessionsByDate,
                    selectedDateKey = selectedDateKey,
                    onSelectedDateKeyChange = { selectedDateKey = it },
                    onMonthSelected = onMonthSelected,
                    onDaySelected = onDaySelected,
                    primaryColor = primaryColor,
                    secondaryColor = secondaryColor,
                    todayColor = todayColor,
                    blurredColor = blurredColor,
                    selectedColor = selectedColor,
                    outlineColor = outlineColor,
                    onTodayRowPositioned = { todayRowCenterY = it }
                )
            }
        }
    }
}

/**
 * One month of the calendar list (written from its call above): the month section with the shared
 * selected day. Tapping a day opens its menu (tapping it again closes it); picking a session or
 * the add entry closes the menu and reports it; today's row reports its centre.
 */
@Composable
private fun CalendarMonthContent(
    month: CalendarMonthItem,
    rowHeight: Dp,
    sessionsByDate: Map<String, List<PracticeTrackingSessionData>>,
    selectedDateKey: String?,
    onSelectedDateKeyChange: (String?) -> Unit,
    onMonthSelected: (String) -> Unit,
    onDaySelected: (Boolean, Long) -> Unit,
    primaryColor: Color,
    secondaryColor: Color,
    todayColor: Color,
    blurredColor: Color,
    selectedColor: Color,
    outlineColor: Color,
    onTodayRowPositioned: (Float) -> Unit
) {
    // Tapping the selected day again clears the selection. Tapping the header, long-pressing, or
    // toggling a blur also clears it before forwarding. The today-row callback is passed on as
    // onZoomToggle.
    MonthSection(
        item = month,
        cellSize = rowHeight,
        sessionsByDate = sessionsByDate,
        selectedPracticeDate = selectedDateKey,
        onDateClick = { key -> onSelectedDateKeyChange(if (key == selectedDateKey) null else key) },
        onMonthHeaderClick = { onSelectedDateKeyChange(null) },
        onDateLongClick = { sessionId ->
            onSelectedDateKeyChange(null)
            onMonthSelected(sessionId)
        },
        onBlurToggle = { restricted, dateMillis ->
            onSelectedDateKeyChange(null)
            onDaySelected(restricted, dateMillis)
        },
        onZoomToggle = onTodayRowPositioned,
        colonBackground = primaryColor,
        subtitleText = secondaryColor,
        colonYellow = blurredColor,
        lightGray = outlineColor,
        monoBorder = selectedColor,
        monoFill = todayColor
    )
}

/**
 * The suppression applies only to ZERO_DP.
 */
@Suppress("SpellCheckingInspection")
private val ZERO_DP = 0.dp
private val CALENDAR_BOTTOM_PADDING = 80.dp
/**
 * With zero spacing between sections, a month's scroll offset is measured from its own top, which
 * the cutoff heights assume.
 */
private val MONTH_SECTION_SPACING = 0.dp
private val MONTH_HEADER_SPACING = 0.dp
private val GRID_ROW_TOP_PADDING = 0.dp
private val INITIAL_LIST_SCROLL_OFFSET_DP = 210.dp
/**
 * This value and DATE_ROW_TOTAL_HEIGHT are used only for the blurred cutoffs. Those cutoffs line
 * up with the real rows only while these numbers equal the rendered header and row heights.
 */
private val MONTH_HEADER_ESTIMATED_HEIGHT = 35.dp
private val DATE_ROW_TOTAL_HEIGHT = 32.dp
