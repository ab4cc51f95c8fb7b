/*
 * Builds and draws a practice-tracking calendar. buildCalendarMonthItems turns practiced dates,
 * per-day seconds and per-month session counts into CalendarMonthItem lists, one per month from
 * January 2022 through the month after the current one, with blank leading and trailing cells.
 * MonthSection draws each item as a header over a grid, and MonthDateGrid splits the dates into
 * rows and gives each DateCell its "yyyy-MM-dd" key, midnight millis and that day's sessions.
 * Which menu is open is held outside: a cell opens its menu when its key equals
 * selectedPracticeDate. While the menu is open, DateCell records window positions, and
 * DayCellAnchoredMenu uses them to place a Popup that lists the day's sessions.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.fendebex.pulse.ui.tracking.model.CalendarMonthItem
import com.fendebex.pulse.ui.tracking.util.PracticeTrackingSessionData
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.fendebex.commons.R as CommonsR
import com.fendebex.fonts.R as FontsR
import com.fendebex.pulse.R as PulseR
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.remember
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import com.fendebex.pulse.ui.tracking.model.CalendarDateState
import java.util.Calendar
import java.util.Locale
import kotlin.collections.chunked
import kotlin.collections.getOrNull
import androidx.compose.ui.draw.alpha
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.pulse.R
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import androidx.compose.foundation.lazy.LazyColumn
import com.fendebex.commons.ui.FendebexTypography
import android.content.Context
import androidx.compose.ui.tooling.preview.Preview
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit
import android.content.res.Configuration
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.MutableState

// 日历起始锚点（2022-01）
private const val CALENDAR_START_YEAR = 2022
private const val CALENDAR_START_MONTH = 0

private const val DAYS_PER_WEEK = 7
/**
 * Share of the screen height that the day menu's surface may use. Longer session lists scroll
 * inside it.
 */
private const val DAY_MENU_MAX_HEIGHT_FRACTION = 0.5f
private const val EMPTY_INDEX = 0
private const val FREE_VISIBLE_WEEKS = 4
/**
 * SimpleDateFormat pattern that yields the full month name in the default locale. It is used for
 * each month's title.
 */
private const val FULL_MONTH_PATTERN = "MMMM"
/**
 * Minutes per hour. formatPracticeDurationLabel uses it to turn total minutes into whole hours.
 */
private const val HOUR_MINUTE_DIVISOR = 60L
/**
 * Alpha for the placeholder image of a blurred, unpracticed date, applied only when the system
 * theme is light.
 */
private const val LIGHT_LOCKED_EMPTY_DATE_ALPHA = 0.4f
private const val MONTH_KEY_OFFSET = 1
private const val NON_POSITIVE = 0L
private const val TABLET_MIN_WIDTH_DP = 600

private const val MORNING_END_HOUR = 12
private const val NOON_END_HOUR = 18
private const val EVENING_END_HOUR = 20
private const val NIGHT_START_HOUR = 21
private const val NIGHT_END_HOUR = 5
private val MONTH_HEADER_TOP_PADDING = 8.dp
private val MONTH_HEADER_META_SPACING = 2.dp
private val PRACTICE_SESSIONS_TOP_MARGIN = 8.dp
private val MONTH_TITLE_SIZE = 20.sp
private val MONTH_META_SIZE = 13.sp

private val DAY_LABEL_SIZE = 10.sp
private val EMPTY_DAY_LABEL_HEIGHT = 16.dp
private val CIRCLE_TOP_PADDING = 6.dp
private val CIRCLE_STROKE_WIDTH = 2.dp
private val CONNECTOR_LINE_WIDTH = 2.dp
private val STREAK_TOP_PADDING = 5.dp
private val STREAK_ICON_SIZE = 12.dp
private const val INITIAL_MONTHS_ABOVE_CURRENT = 1
private const val PREVIEW_MONTH_COUNT = 3
private val PREVIEW_HORIZONTAL_PADDING = 16.dp
private val PREVIEW_VERTICAL_PADDING = 12.dp
// 月份后推
private const val FUTURE_MONTHS_TO_INCLUDE = 1

/**
 * Converts Calendar.DAY_OF_WEEK (Sunday = 1 … Saturday = 7) into a Monday-first column:
 * (DAY_OF_WEEK + 5) % 7 maps Monday (2) to 0 and Sunday (1) to 6.
 */
private const val FIRST_DAY_OFFSET_BIAS = 5
private const val DEFAULT_LIST_SCROLL_OFFSET = 0
/**
 * On tablets each grid row holds 14 cells, so two weeks sit side by side.
 */
private const val TABLET_CELLS_PER_ROW = 14
private const val MIN_DAILY_STREAK_FOR_BADGE = 1
/**
 * The weekly streak badge shows when the weekly count is at least this value.
 */
private const val MIN_WEEKLY_STREAK_FOR_BADGE = 1

private val ZERO_DP = 0.dp
private val CALENDAR_BOTTOM_PADDING = 80.dp
private val MONTH_SECTION_SPACING = 20.dp
private val MONTH_HEADER_SPACING = 8.dp

private val MONTH_HEADER_LEFT_PADDING = 16.dp
private val GRID_ROW_SPACING = 6.dp
private val GRID_ROW_BOTTOM_PADDING = 10.dp
private val GRID_ROW_TOP_PADDING = 16.dp
private val CELL_SIZE = 26.dp
private val STREAK_SPACER_SIZE = 13.dp
private val INITIAL_LIST_SCROLL_OFFSET_DP = 450.dp
/**
 * Fixed height of the box that holds the blurred month header image.
 */
private val MONTH_HEADER_ESTIMATED_HEIGHT = 88.dp
private val LOCKED_MONTH_IMAGE_WIDTH = 176.dp
private val LOCKED_MONTH_IMAGE_HEIGHT = 104.dp
/**
 * Blurred date placeholders are drawn at this fixed square size, whatever the cell's width.
 */
private val LOCKED_DATE_IMAGE_SIZE = 66.dp

/**
 * Sum of the day label box, the circle's top padding, the circle and the streak spacer: 16 + 6 +
 * 26 + 13 = 61dp. Blurred and day-less placeholders use this height, so they stay the same height
 * as a dated cell without a streak badge.
 */
private val DATE_ROW_CONTENT_HEIGHT = EMPTY_DAY_LABEL_HEIGHT + CIRCLE_TOP_PADDING +
    CELL_SIZE + STREAK_SPACER_SIZE
/**
 * One grid row plus its bottom padding and the spacing between rows: 61 + 10 + 6 = 77dp.
 */
private val DATE_ROW_TOTAL_HEIGHT = DATE_ROW_CONTENT_HEIGHT + GRID_ROW_BOTTOM_PADDING + GRID_ROW_SPACING

private val DAY_MENU_CORNER_RADIUS = 4.dp
private val DAY_MENU_VERTICAL_PADDING = 4.dp
private val DAY_MENU_ITEM_START_PADDING = 18.dp
private val DAY_MENU_ITEM_END_PADDING = 16.dp
private val DAY_MENU_ITEM_TOP_PADDING = 7.dp
private val DAY_MENU_ITEM_BOTTOM_PADDING = 8.dp
private val DAY_MENU_SHADOW_ELEVATION = 8.dp
private val DAY_MENU_ICON_SIZE = 20.dp
private val DAY_MENU_ICON_TEXT_GAP = 12.dp
/**
 * Smallest gap, in dp, that the day menu keeps from the left and right window edges. It is
 * converted to pixels before positioning.
 */
private val DAY_MENU_SCREEN_HORIZONTAL_MARGIN = 16.dp

/** 判断是否为平板设备（屏幕宽度 ≥ 600dp） */
@Composable
internal fun isTabletDevice(): Boolean {
    // Reading LocalConfiguration ties the result to the current configuration, so a change in
    // screen width recomposes callers with the new answer.
    val configuration = LocalConfiguration.current
    return configuration.screenWidthDp >= TABLET_MIN_WIDTH_DP
}

/**
 * Stacks a month header above that month's date grid and passes the callbacks on under new names.
 * onMonthHeaderClick becomes the cells' menu-dismiss action. onDateLongClick receives the objectId
 * of a session tapped in a day menu. onBlurToggle receives the date's isFuture flag and midnight
 * millis when "add missing session" is tapped. onZoomToggle receives the window Y of the centre of
 * today's row. monoBorder colours both the header text and the today and duration labels.
 */
@Composable
internal fun MonthSection(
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

        // cellSize serves as the grid's horizontal padding, and it is also the inset that first-
        // and last-column connector lines reach into.
        MonthDateGrid(
            year = item.year,
            month = item.monthIndex,
            dates = item.dateStates,
            horizontalPadding = cellSize,
            sessionsByDate = sessionsByDate,
            selectedDate = selectedPracticeDate,
            onDateClick = onDateClick,
            onDateAction = onMonthHeaderClick,
            onDateLongClick = onDateLongClick,
            onSessionToggle = onBlurToggle,
            onPositioned = onZoomToggle,
            doneSessionColor = colonBackground,
            notDoneSessionColor = subtitleText,
            strokeColor = colonYellow,
            textColor = lightGray,
            backgroundColor = monoBorder,
            todayBackgroundColor = monoFill
        )

    }
}

/**
 * A locked header only draws the blurred placeholder and returns early, so neither the statistics
 * text nor the time formatting runs. Unlocked, it shows "monthName year" plus session count and
 * total practice time lines.
 */
@Composable
private fun MonthHeader(
    monthName: String,
    year: Int,
    sessionCount: Int,
    totalSeconds: Long,
    locked: Boolean,
    horizontalPadding: Dp,
    textColor: Color,
) {
    if (locked) {
        BlurredMonthHeaderImage(
            horizontalPadding = horizontalPadding
        )
        return
    }

    val context = LocalContext.current
    // Turns the month's summed seconds into text; for example, 5400 seconds becomes "1h 30m". A
    // total of zero or less gives "0 h".
    val practiceTimeString = formatSecondsToHoursString(context, totalSeconds)

    // The start padding is the grid's padding plus 16dp, so the title is indented past the first
    // column's edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = horizontalPadding + MONTH_HEADER_LEFT_PADDING, top = MONTH_HEADER_TOP_PADDING, end = horizontalPadding),
        verticalArrangement = Arrangement.spacedBy(MONTH_HEADER_META_SPACING),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "$monthName $year",
            color = textColor,
            style = MaterialTheme.typography.titleMedium.copy(
                fontSize = MONTH_TITLE_SIZE,
                fontWeight = FontWeight.Bold
            )
        )
        // sessionCount comes from sessionCountByMonth and is 0 when the month has no entry.
        Text(
            text = stringResource(CommonsR.string.PRACTICE_STATS_ALL_SESSIONS) + ": $sessionCount",
            color = textColor,
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = MONTH_META_SIZE,
                fontFamily = FontFamily(Font(FontsR.font.inter_regular, FontWeight.Normal))
            ),
            modifier = Modifier.padding(top = PRACTICE_SESSIONS_TOP_MARGIN)
        )
        Text(
            text = stringResource(CommonsR.string.WIDGET_PRACTICE_TIME_TITLE) + ": $practiceTimeString",
            color = textColor,
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = MONTH_META_SIZE,
                fontFamily = FontFamily(Font(FontsR.font.inter_regular, FontWeight.Normal))
            )
        )
    }
}

/**
 * Draws a fixed image in place of a locked month header. The 88dp-tall box aligns it to the start
 * edge and centres it vertically.
 */
@Composable
private fun BlurredMonthHeaderImage(
    horizontalPadding: Dp,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(MONTH_HEADER_ESTIMATED_HEIGHT),
        contentAlignment = Alignment.CenterStart
    ) {
        // requiredSize keeps the image at 176×104dp even though its box is only 88dp tall, and
        // FillBounds stretches the drawable to exactly that size.
        Image(
            painter = painterResource(id = PulseR.drawable.img_tracking_calendar_blur_month),
            contentDescription = null,
            modifier = Modifier.padding(start = horizontalPadding).requiredSize(width = LOCKED_MONTH_IMAGE_WIDTH, height = LOCKED_MONTH_IMAGE_HEIGHT),
            contentScale = ContentScale.FillBounds
        )
    }
}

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
  // Column count depends on the current screen width, not on the cellsPerRow used when the month
  // was built, so the two can differ.
  val isTablet = isTabletDevice()
  val columns = if (isTablet) TABLET_CELLS_PER_ROW else DAYS_PER_WEEK
  // Chunks are remembered per date list and device type, so rows are recomputed only when either
  // one changes.
  val chunkedDates = remember(dates, isTablet) { dates.chunked(columns) }
  Column(
    modifier = Modifier.fillMaxWidth().padding(horizontal = horizontalPadding),
    verticalArrangement = Arrangement.spacedBy(GRID_ROW_SPACING),
    horizontalAlignment = Alignment.Start,
  ) {
    chunkedDates.forEach { row ->
      val isTodayRow = row.any { it.isToday }
      // Only the row containing today reports its position. The callback runs after every layout
      // pass that moves the row, such as scrolling. For example, a row at window y 400 with height
      // 80 reports 440.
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
          // Missing positions in a short row become empty, day-less states so every row has the
          // same number of equally weighted cells. This happens, for example, when a month padded
          // to a multiple of 7 is laid out 14 per row.
          val dateState = row.getOrNull(col) ?: CalendarDateState(null, false)
          val cellModifier =
            Modifier
              .weight(1f)
          Box(
            modifier = cellModifier,
            contentAlignment = Alignment.Center,
          ) {
            // month is 0-based, so 1 is added. For example, year 2024, month 2, day 5 gives
            // "2024-03-05", the form used as keys in sessionsByDate and for selectedDate. Day-less
            // cells get null.
            val dateString =
              dateState.dayOfMonth?.let {
                String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month + 1, it)
              }
            // Local midnight of the day in milliseconds. Milliseconds are cleared separately
            // because set(...) does not touch them.
            val dateMillis =
              dateState.dayOfMonth?.let {
                Calendar.getInstance(Locale.getDefault()).apply {
                    set(year, month, it, 0, 0, 0)
                    set(Calendar.MILLISECOND, 0)
                  }
                  .timeInMillis
              }
            // Day-less cells and days with no entry get an empty list, which makes the menu offer
            // "add missing session".
            val daySessions = dateString?.let { sessionsByDate[it] } ?: emptyList()

            // At most one cell per grid matches selectedDate. A null selectedDate matches none, so
            // no menu opens.
            val isSelected = dateString != null && selectedDate == dateString

            // Lambdas are remembered per date and callback so cells don't get new function
            // instances on every recomposition. A day-less cell's toggle would pass 0L as the
            // date.
            DateCell(
              state = dateState,
              sessionList = daySessions,
              isMenuOpen = isSelected,
              onOpenMenu = remember(dateString, onDateClick) { { dateString?.let { onDateClick(it) } } },
              onCloseMenu = onDateAction,
              onAddNote = onDateLongClick,
              onToggleDailyGoal =
                remember(dateMillis, onSessionToggle, dateState) {
                  { done: Boolean -> onSessionToggle(done, dateMillis ?: 0L) }
                },
              extendsLeft = col == 0,
              extendsRight = col == columns - 1,
              connectorInset = horizontalPadding,
              accentColor = doneSessionColor,
              practiceBackground = notDoneSessionColor,
              failedLease = strokeColor,
              todayContainer = todayBackgroundColor,
              dateTextColor = textColor,
              todayTextColor = backgroundColor,
            )
          }
        }
      }
    }
  }
}

/**
 * Draws the placeholder image for a blurred dated cell inside a box the same height as a normal
 * cell's content, so blurred rows keep the grid's row height.
 */
@Composable
private fun BlurredDateCellImage(state: CalendarDateState) {
    val context = LocalContext.current
    // Unpracticed dates are dimmed on light system themes
    val alpha = remember(context, state.practiced) {
        // The alpha is remembered per context and practiced flag. The theme check reruns only when
        // either one changes.
        if (!state.practiced && ColorsUtil.isSystemLight(context)) LIGHT_LOCKED_EMPTY_DATE_ALPHA else 1f
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(DATE_ROW_CONTENT_HEIGHT),
        contentAlignment = Alignment.Center
    ) {
        // Practiced and unpracticed blurred days show different placeholder drawables.
        Image(
            painter = painterResource(
                if (state.practiced) {
                    R.drawable.img_tracking_calendar_blur_practiced
                } else {
                    R.drawable.img_tracking_calendar_blur_not_practiced
                }
            ),
            contentDescription = null,
            modifier = Modifier
                .requiredSize(LOCKED_DATE_IMAGE_SIZE)
                .alpha(alpha),
            contentScale = ContentScale.Fit
        )
    }
}

// Forwards a click on a date cell, if the cell has a date
private fun monthDateGridDateClick(
    date: Long?,
    onDateClick: (Boolean, Long) -> Unit,
    state: CalendarDateState,
    value: Boolean
) {
    if (date != null) {
        onDateClick(state.isFuture, date)
    }
}

// Draws one calendar day: its circle, connector lines, streak label and anchored menu.
@Composable
private fun DateCell(
    state: CalendarDateState,
    sessionList: List<PracticeTrackingSessionData>,
    isMenuOpen: Boolean,
    onOpenMenu: () -> Unit,
    onCloseMenu: () -> Unit,
    onAddNote: (String) -> Unit,
    onToggleDailyGoal: (Boolean) -> Unit,
    extendsLeft: Boolean,
    extendsRight: Boolean,
    connectorInset: Dp,
    accentColor: Color,
    practiceBackground: Color,
    failedLease: Color,
    todayContainer: Color,
    dateTextColor: Color,
    todayTextColor: Color
) {
    // Blurred cells draw only a blank box (day-less) or a placeholder (dated) and return. They get
    // no click handling, connector lines, streak badge or menu.
    if (state.isBlurred) {
        if (state.dayOfMonth == null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(DATE_ROW_CONTENT_HEIGHT)
            )
        } else {
            BlurredDateCellImage(state)
        }
        return
    }

    val cellContentSize = CELL_SIZE
    // Two window positions, recorded only while this cell's menu is open: the column's top-left
    // corner and the centre of the circle's box.
    val cellAnchorOffsetState = remember { mutableStateOf<IntOffset?>(null) }
    val cellCenterOffsetState = remember { mutableStateOf<IntOffset?>(null) }
    // Offset of the circle center relative to the cell's window position.
    val anchoredMenuOffsetPx = run {
        val anchorOffset = cellAnchorOffsetState.value
        val centerOffset = cellCenterOffsetState.value
        // Stays null until both positions have been measured after the menu opens, so the menu
        // isn't composed in the first frame. For example, anchor (100, 500) and centre (130, 535)
        // give (30, 35).
        if (anchorOffset == null || centerOffset == null) {
            null
        } else {
            IntOffset(
                x = centerOffset.x - anchorOffset.x,
                y = centerOffset.y - anchorOffset.y
            )
        }
    }
    // Priority runs from top to bottom: day-less cells are transparent, practiced days use the
    // accent colour even when they are today, then today's colour, then the colour for unpracticed
    // days.
    val circleColor = when {
        state.dayOfMonth == null -> Color.Transparent
        state.practiced -> accentColor
        state.isToday -> todayContainer
        else -> practiceBackground
    }
    // Only dated cells are clickable. A tap calls onOpenMenu, which reports this cell's date key
    // to the grid's onDateClick.
    val cellModifier = Modifier
        .fillMaxWidth()
        .then(
            if (state.dayOfMonth != null && !state.isBlurred) {
                Modifier.clickable(onClick = onOpenMenu)
            } else {
                Modifier
            }
        )
        .then(
            if (isMenuOpen) {
                // The column's window position is used as the anchor that the circle centre is
                // measured against.
                Modifier.onGloballyPositioned { coordinates ->
                    val anchorPositionPx = coordinates.positionInWindow()
                    cellAnchorOffsetState.value = IntOffset(
                        x = anchorPositionPx.x.roundToInt(),
                        y = anchorPositionPx.y.roundToInt()
                    )
                }
            } else {
                Modifier
            }
        )

    Column(
        modifier = cellModifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The label box keeps its 16dp height even without a day number, so circles line up across
        // the row.
        Box(
            modifier = Modifier.height(EMPTY_DAY_LABEL_HEIGHT),
            contentAlignment = Alignment.Center
        ) {
            if (state.dayOfMonth != null) {
                Text(
                    text = state.dayOfMonth.toString(),
                    color = if (state.isToday) todayTextColor else dateTextColor,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontSize = DAY_LABEL_SIZE,
                        fontFamily = FontFamily(
                            Font(com.fendebex.fonts.R.font.inter_semibold, FontWeight.SemiBold)
                        )
                    )
                )
            }
        }

        if (state.dayOfMonth != null) {
            Box(
                modifier = Modifier
                    .padding(top = CIRCLE_TOP_PADDING)
                    .fillMaxWidth()
                    .height(cellContentSize),
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .then(
                            if (isMenuOpen) {
                                // Window centre of the circle's box, which becomes the point the
                                // menu opens from.
                                Modifier.onGloballyPositioned { coordinates ->
                                    val cellPositionPx = coordinates.positionInWindow()
                                    cellCenterOffsetState.value = IntOffset(
                                        x = (
                                            cellPositionPx.x +
                                                coordinates.size.width / 2f
                                            ).roundToInt(),
                                        y = (
                                            cellPositionPx.y +
                                                coordinates.size.height / 2f
                                            ).roundToInt()
                                    )
                                }
                            } else {
                                Modifier
                            }
                        )
                )
                // The circle's radius is half of CELL_SIZE (13dp) and it is centred in a box that
                // spans the full cell width. Connector lines are drawn from the circle edges
                // outward.
                Canvas(modifier = Modifier.matchParentSize()) {
                    val strokeWidthPx = CIRCLE_STROKE_WIDTH.toPx()
                    val centerY = size.height / 2f
                    val linePadPx = connectorInset.toPx()
                    val circleRadiusPx = cellContentSize.toPx() / 2f
                    val centerX = size.width / 2f
                    val leftX = centerX - circleRadiusPx
                    val rightX = centerX + circleRadiusPx
                    val strokeCircleStyle = state.isToday || state.isFuture

                    // Today and future days that aren't practiced get a 2dp outlined ring. Every
                    // other dated cell, including a practiced today, gets a filled disc.
                    if (strokeCircleStyle && !state.practiced) {
                        drawCircle(
                            color = circleColor,
                            radius = circleRadiusPx,
                            center = Offset(centerX, centerY),
                            style = Stroke(width = strokeWidthPx)
                        )
                    } else {
                        drawCircle(
                            color = circleColor,
                            radius = circleRadiusPx,
                            center = Offset(centerX, centerY)
                        )
                    }

                    val lineWidthPx = CONNECTOR_LINE_WIDTH.toPx()
                    val outsideInset = lineWidthPx / 2f
                    // Edge columns stretch lines out to the grid's padding. Inner cells run lines
                    // half a line width past their edge, so with square caps they overlap the
                    // neighbouring cell's segment.
                    val leftStartX = if (extendsLeft) -linePadPx else -outsideInset
                    val rightEndX = if (extendsRight) {
                        size.width + linePadPx
                    } else {
                        size.width + outsideInset
                    }

                    // The three flags cover separate spans: left edge to the circle's left side,
                    // across the circle, and from the circle's right side to the right edge.
                    if (state.leftLine) {
                        drawLine(
                            color = accentColor,
                            start = Offset(leftStartX, centerY),
                            end = Offset(leftX, centerY),
                            strokeWidth = lineWidthPx,
                            cap = StrokeCap.Square
                        )
                    }
                    if (state.middleLine) {
                        drawLine(
                            color = accentColor,
                            start = Offset(leftX, centerY),
                            end = Offset(rightX, centerY),
                            strokeWidth = lineWidthPx,
                            cap = StrokeCap.Square
                        )
                    }
                    if (state.rightLine) {
                        drawLine(
                            color = accentColor,
                            start = Offset(rightX, centerY),
                            end = Offset(rightEndX, centerY),
                            strokeWidth = lineWidthPx,
                            cap = StrokeCap.Square
                        )
                    }
                }
                // The practiced time is drawn inside the filled circle. A day with 5400 seconds
                // shows "1" plus the hours unit.
                if (state.practiced) {
                    val durationLabel = formatPracticeDurationLabel(
                        LocalContext.current,
                        state.practicedSeconds,
                        state.practicedMinutes
                    )
                    if (durationLabel.isNotEmpty()) {
                        Text(
                            text = durationLabel,
                            color = todayTextColor,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontSize = DAY_LABEL_SIZE,
                                fontFamily = FontFamily(
                                    Font(com.fendebex.fonts.R.font.inter_semibold, FontWeight.SemiBold)
                                )
                            )
                        )
                    }
                }
            }

            // The daily count wins when it is above 1, otherwise a weekly count of at least
            // MIN_WEEKLY_STREAK_FOR_BADGE is used. For example, daily 3 shows "3" plus the day
            // letter, and daily 1 with weekly 2 shows "2" plus the week letter. Both require
            // showStreakCount.
            val streakLabel = when {
                state.showStreakCount && state.dailyStreakCount > 1 ->
                    "${state.dailyStreakCount}${stringResource(com.fendebex.commons.R.string.TIME_FORMAT_DAY_ONE_LETTER)}"
                state.showStreakCount && state.weeklyStreakCount >= MIN_WEEKLY_STREAK_FOR_BADGE ->
                    "${state.weeklyStreakCount}${stringResource(com.fendebex.commons.R.string.TIME_FORMAT_WEEK_ONE_LETTER)}"
                else -> null
            }
            if (streakLabel != null) {
                Row(
                    modifier = Modifier.padding(top = STREAK_TOP_PADDING),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = com.fendebex.pulse.R.drawable.ic_home_streak_unlock),
                        contentDescription = null,
                        modifier = Modifier.size(STREAK_ICON_SIZE),
                        contentScale = ContentScale.Fit,
                        colorFilter = ColorFilter.tint(accentColor)
                    )
                    Text(
                        text = streakLabel,
                        color = accentColor,
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontSize = DAY_LABEL_SIZE,
                            fontFamily = FontFamily(
                                Font(com.fendebex.fonts.R.font.inter_semibold, FontWeight.SemiBold)
                            )
                        )
                    )
                }
            } else {
                // Keeps 13dp of height in place of the badge so the cells in a row stay vertically
                // aligned.
                Box(modifier = Modifier.size(STREAK_SPACER_SIZE))
            }
        } else {
            // Day-less padding cells have no circle. If any line flag is set, they draw one
            // straight connector across the whole cell, so streak lines continue through blank
            // cells.
            Box(
                modifier = Modifier
                    .padding(top = CIRCLE_TOP_PADDING)
                    .fillMaxWidth()
                    .height(cellContentSize),
                contentAlignment = Alignment.TopStart
            ) {
                if (state.leftLine || state.middleLine || state.rightLine) {
                    Canvas(modifier = Modifier.matchParentSize()) {
                        val lineWidthPx = CONNECTOR_LINE_WIDTH.toPx()
                        val centerY = size.height / 2f
                        val linePadPx = connectorInset.toPx()
                        val outsideInset = lineWidthPx / 2f
                        val leftStartX = if (extendsLeft) -linePadPx else -outsideInset
                        val rightEndX = if (extendsRight) {
                            size.width + linePadPx
                        } else {
                            size.width + outsideInset
                        }
                        drawLine(
                            color = accentColor,
                            start = Offset(leftStartX, centerY),
                            end = Offset(rightEndX, centerY),
                            strokeWidth = lineWidthPx,
                            cap = StrokeCap.Square
                        )
                    }
                }
            }
        }

        // The menu is composed only after both positions are known. Whether it shows is still
        // decided by isMenuOpen inside DayCellAnchoredMenu.
        if (state.dayOfMonth != null && !state.isBlurred && anchoredMenuOffsetPx != null) {
            DayCellAnchoredMenu(
                visible = isMenuOpen,
                dateCellOffset = anchoredMenuOffsetPx,
                sessions = sessionList,
                showInstruments = state.isFuture,
                accentColor = todayTextColor,
                onDismiss = onCloseMenu,
                onSelectSession = onAddNote,
                onToggleDetails = onToggleDailyGoal
            )
        }
    }
}

/** Anchored popup listing a day's sessions, placed at the given offset within the tapped date cell. */
@Composable
private fun DayCellAnchoredMenu(
    visible: Boolean,
    dateCellOffset: IntOffset,
    sessions: List<PracticeTrackingSessionData>,
    showInstruments: Boolean,
    accentColor: Color,
    onDismiss: () -> Unit,
    onSelectSession: (String) -> Unit,
    onToggleDetails: (Boolean) -> Unit
) {
    // Returns before creating the Popup, so a closed menu has no window at all.
    if (!visible) return
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    // Caps the menu at half the screen height; an 800dp-tall screen allows 400dp. A longer list
    // scrolls inside the LazyColumn.
    val maxListHeight = screenHeight * DAY_MENU_MAX_HEIGHT_FRACTION
    val marginPx = with(LocalDensity.current) { DAY_MENU_SCREEN_HORIZONTAL_MARGIN.roundToPx() }
    val items = remember(sessions) { buildSessionDisplayItems(sessions) }
    // The provider is rebuilt only when the circle offset or the pixel margin changes.
    val positionProvider = remember(dateCellOffset, marginPx) {
        object : PopupPositionProvider {
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize
            ): IntOffset {
                // dateCellOffset is relative to the anchoring cell.
                var x = anchorBounds.left + dateCellOffset.x
                val y = anchorBounds.top + dateCellOffset.y
                // Open to the right of the anchor if there's room; otherwise open to its left.
                if (x + popupContentSize.width > windowSize.width - marginPx) {
                    x = x - popupContentSize.width
                }
                // Keep within horizontal margins.
                x = x.coerceIn(marginPx, (windowSize.width - popupContentSize.width - marginPx).coerceAtLeast(marginPx))

                // Keep within vertical bounds.
                val maxY = (windowSize.height - popupContentSize.height).coerceAtLeast(0)
                // The popup's top sits at the circle's centre, clamped so its bottom stays inside
                // the window. If the popup is taller than the window, y becomes 0.
                return IntOffset(x, y.coerceIn(0, maxY))
            }
        }
    }
    // A focusable popup passes back presses and outside taps to onDismissRequest. onDismissRequest
    // is wired to the section's onMonthHeaderClick.
    Popup(
        popupPositionProvider = positionProvider,
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true)
    ) {
        Surface(
            modifier = Modifier
                .heightIn(max = maxListHeight),
            shape = RoundedCornerShape(DAY_MENU_CORNER_RADIUS),
            color = getThemeColor(CommonsR.attr.neutral600),
            shadowElevation = DAY_MENU_SHADOW_ELEVATION
        ) {
            // Tapping a session reports only its objectId. The empty-day entry reports whether the
            // date is in the future.
            dayCellAnchoredMenuContent(
                sessions = sessions,
                sessionDisplayItems = items,
                onSessionClick = { onSelectSession(it.objectId) },
                menuItemColor = accentColor,
                onAddMissingSessionClick = onToggleDetails,
                isFutureDate = showInstruments
            )
        }
    }
}

// Content of the day cell's anchored menu: an "add missing session" entry when the day has no
// sessions, otherwise one entry per session.
@Composable
private fun dayCellAnchoredMenuContent(
    sessions: List<PracticeTrackingSessionData>,
    sessionDisplayItems: List<DaySessionDisplayItem>,
    onSessionClick: (DaySessionDisplayItem) -> Unit,
    menuItemColor: Color,
    onAddMissingSessionClick: (Boolean) -> Unit,
    isFutureDate: Boolean
) {
    // Emptiness is checked on the raw list. The display items are mapped one-to-one from it, so
    // both lists have the same size.
    if (sessions.isEmpty()) {
        Column(
            modifier = Modifier.padding(vertical = DAY_MENU_VERTICAL_PADDING)
        ) {
            Row(
                modifier = Modifier
                    .clickable { onAddMissingSessionClick(isFutureDate) }
                    .padding(
                        start = DAY_MENU_ITEM_START_PADDING,
                        top = DAY_MENU_ITEM_TOP_PADDING,
                        end = DAY_MENU_ITEM_END_PADDING,
                        bottom = DAY_MENU_ITEM_BOTTOM_PADDING
                    ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = com.fendebex.pulse.R.drawable.ic_action_add),
                    contentDescription = null,
                    modifier = Modifier.size(DAY_MENU_ICON_SIZE),
                    colorFilter = ColorFilter.tint(menuItemColor)
                )
                Text(
                    text = stringResource(com.fendebex.commons.R.string.PRACTICE_TRACKING_ADD_MISSING_SESSION),
                    modifier = Modifier.padding(start = DAY_MENU_ICON_TEXT_GAP),
                    color = menuItemColor,
                    fontSize = FendebexTypography.body.fontSize,
                    fontFamily = FontFamily(Font(com.fendebex.fonts.R.font.inter_regular, FontWeight.Normal))
                )
            }
        }
    } else {
        LazyColumn(
            modifier = Modifier.padding(vertical = DAY_MENU_VERTICAL_PADDING)
        ) {
            // Entries follow the display items' order, which is sorted by start time.
            items(sessionDisplayItems.size) { index ->
                val sessionItem = sessionDisplayItems[index]

                Row(
                    modifier = Modifier
                        .clickable { onSessionClick(sessionItem) }
                        .padding(
                            start = DAY_MENU_ITEM_START_PADDING,
                            top = DAY_MENU_ITEM_TOP_PADDING,
                            end = DAY_MENU_ITEM_END_PADDING,
                            bottom = DAY_MENU_ITEM_BOTTOM_PADDING
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(sessionItem.iconRes),
                        contentDescription = null,
                        modifier = Modifier.size(DAY_MENU_ICON_SIZE),
                        colorFilter = ColorFilter.tint(menuItemColor)
                    )

                    Text(
                        text = sessionItem.title,
                        modifier = Modifier.padding(start = DAY_MENU_ICON_TEXT_GAP),
                        color = menuItemColor,
                        fontSize = FendebexTypography.body.fontSize,
                        fontFamily = FontFamily(Font(com.fendebex.fonts.R.font.inter_regular, FontWeight.Normal))
                    )
                }
            }
        }
    }
}

/**
 * Sorts sessions by start time, with start-less sessions last, and puts each in a bucket by local
 * hour: 6–12 morning, 13–18 afternoon, 19–20 evening, any other hour night. Titles are numbered
 * only when their bucket holds more than one session; for example, starts at 7:00, 9:00 and 14:00
 * give "Morning practice session 1", "Morning practice session 2" and "Afternoon practice
 * session". One Calendar instance is reused for every hour lookup.
 */
private fun buildSessionDisplayItems(sessions: List<PracticeTrackingSessionData>): List<DaySessionDisplayItem> {
    val sortedSessions = sessions.sortedBy { it.startDateMillis ?: Long.MAX_VALUE }
    val calendar = Calendar.getInstance(Locale.getDefault())

    // Sessions without a start time count as morning sessions.
    fun sessionBucket(session: PracticeTrackingSessionData): String {
        return when (session.startDateMillis?.let {
            calendar.timeInMillis = it
            calendar.get(Calendar.HOUR_OF_DAY)
        }) {
            in 6..12 -> "morning"
            in 13..18 -> "noon"
            in 19..20 -> "evening"
            null -> "morning"
            else -> "night"
        }
    }

    // Totals are counted in a first pass so the mapping below knows whether to number a bucket.
    // The hour ranges here must match the mapping below, or the totals and indices will disagree.
    val bucketTotals = mutableMapOf("morning" to 0, "noon" to 0, "evening" to 0, "night" to 0)
    sortedSessions.forEach { session ->
        val bucket = sessionBucket(session)
        bucketTotals[bucket] = (bucketTotals[bucket] ?: 0) + 1
    }

    var morningIndex = 0
    var noonIndex = 0
    var eveningIndex = 0
    var nightIndex = 0

    return sortedSessions.map { session ->
        val hour = session.startDateMillis?.let {
            calendar.timeInMillis = it
            calendar.get(Calendar.HOUR_OF_DAY)
        }
        when (hour) {
            in 6..12 -> {
                morningIndex += 1
                DaySessionDisplayItem(
                    session.objectId,
                    if ((bucketTotals["morning"] ?: 0) > 1) "Morning practice session $morningIndex" else "Morning practice session",
                    R.drawable.ic_session_morning
                )
            }

            in 13..18 -> {
                noonIndex += 1
                DaySessionDisplayItem(
                    session.objectId,
                    if ((bucketTotals["noon"] ?: 0) > 1) "Afternoon practice session $noonIndex" else "Afternoon practice session",
                    R.drawable.ic_session_noon
                )
            }

            in 19..20 -> {
                eveningIndex += 1
                DaySessionDisplayItem(
                    session.objectId,
                    if ((bucketTotals["evening"] ?: 0) > 1) "Evening practice session $eveningIndex" else "Evening practice session",
                    R.drawable.ic_session_evening
                )
            }

            // Start-less sessions share the morning counter. They sort last, so their numbers
            // follow every timed morning session.
            null -> {
                morningIndex += 1
                DaySessionDisplayItem(
                    session.objectId,
                    if ((bucketTotals["morning"] ?: 0) > 1) "Morning practice session $morningIndex" else "Morning practice session",
                    R.drawable.ic_session_morning
                )
            }

            else -> {
                nightIndex += 1
                DaySessionDisplayItem(
                    session.objectId,
                    if ((bucketTotals["night"] ?: 0) > 1) "Night practice session $nightIndex" else "Night practice session",
                    R.drawable.ic_session_night
                )
            }
        }
    }
}

/**
 * Uses seconds when positive, otherwise fallbackMinutes × 60, and returns an empty string when
 * both are zero or less. Whole hours replace minutes once reached, truncating: 5400s becomes 90
 * minutes, shown as "1" plus the hours unit. 1800s shows "30" plus the minutes unit, and 59s shows
 * "0" plus the minutes unit.
 */
private fun formatPracticeDurationLabel(context: Context, seconds: Long, fallbackMinutes: Long): String {
    if (seconds <= 0 && fallbackMinutes <= 0) return ""
    val totalSeconds = if (seconds > 0) seconds else fallbackMinutes * 60
    val totalMinutes = TimeUnit.SECONDS.toMinutes(totalSeconds)
    val hours = totalMinutes / HOUR_MINUTE_DIVISOR
    return if (hours > 0) {
        "${hours}${context.getString(com.fendebex.commons.R.string.TIME_UNIT_HOURS)}"
    } else {
        "${totalMinutes}${context.getString(com.fendebex.commons.R.string.TIME_UNIT_MINUTES)}"
    }
}

/**
 * Cases: 5400s becomes "1h 30m" with literal units, 7200s becomes "2 " plus the hours unit, 600s
 * becomes "10 " plus the minutes unit, and 45s becomes "45 " plus the seconds unit. Seconds are
 * dropped once there is an hour or minute part, so 3630s shows hours only.
 */
private fun formatSecondsToHoursString(context: Context, totalSeconds: Long): String {
    if (totalSeconds <= 0) return "0 h"
    val hours = TimeUnit.SECONDS.toHours(totalSeconds)
    val minutes = TimeUnit.SECONDS.toMinutes(totalSeconds) % 60
    val seconds = totalSeconds % 60
    return when {
        hours > 0 && minutes > 0 -> "${hours}h ${minutes}m"
        hours > 0 -> "$hours ${context.getString(com.fendebex.commons.R.string.TIME_UNIT_HOURS)}"
        minutes > 0 -> "$minutes ${context.getString(com.fendebex.commons.R.string.TIME_UNIT_MINUTES)}"
        else -> "$seconds ${context.getString(com.fendebex.commons.R.string.TIME_UNIT_SECONDS)}"
    }
}

/**
 * Returns one CalendarMonthItem per month from January 2022 through the month after the current
 * one. Each item starts with Monday-first leading blanks and is padded at the end to a multiple of
 * cellsPerRow. When blurLockedDatesForNonPlus is set, past dates before the Monday three weeks
 * back are blurred, leaving the current week and the three before it visible.
 */
fun buildCalendarMonthItems(
    practicedDates: Set<String> = emptySet(),
    practicedSecondsByDate: Map<String, Long> = emptyMap(),
    sessionCountByMonth: Map<String, Int> = emptyMap(),
    cellsPerRow: Int = DAYS_PER_WEEK,
    blurLockedDatesForNonPlus: Boolean = false
): List<CalendarMonthItem> {
    // Produces the "yyyy-MM-dd" keys looked up in practicedDates and practicedSecondsByDate.
    val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    val monthFormatter = SimpleDateFormat(FULL_MONTH_PATTERN, Locale.getDefault())
    val monthItems = ArrayList<CalendarMonthItem>()

    // Holds the current moment, not midnight. Dates are compared against it to decide isFuture.
    val today = Calendar.getInstance(Locale.getDefault())
    val todayYear = today.get(Calendar.YEAR)
    val todayMonth0 = today.get(Calendar.MONTH)
    val todayDay = today.get(Calendar.DAY_OF_MONTH)
    // Start of the week (Monday) three weeks before the current one; older dates may be blurred.
    val currentWeekStartCalendar = Calendar.getInstance(Locale.getDefault()).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        // Steps back to this week's Monday. For example, Wednesday (4) goes back (4 + 5) % 7 = 2
        // days and Sunday (1) goes back 6.
        add(Calendar.DATE, -(((get(Calendar.DAY_OF_WEEK) + 5) % 7)))
        add(Calendar.WEEK_OF_YEAR, -3)
    }
    val currentWeekStartMillis = currentWeekStartCalendar.timeInMillis

    // Only the year is taken from CALENDAR_START_YEAR. The month is fixed to January and the time
    // to midnight.
    val startCalendar = Calendar.getInstance(Locale.getDefault()).apply {
        set(CALENDAR_START_YEAR, Calendar.JANUARY, 1)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    // The first of the current month at midnight, moved forward by FUTURE_MONTHS_TO_INCLUDE. On 15
    // May this gives 1 June, and the inclusive loop below ends with June.
    val endCalendar = Calendar.getInstance(Locale.getDefault()).apply {
        set(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        add(Calendar.MONTH, FUTURE_MONTHS_TO_INCLUDE)
    }

    val monthCursor = Calendar.getInstance(Locale.getDefault()).apply {
        timeInMillis = startCalendar.timeInMillis
    }

    // The cursor sits on the first of a month at midnight at the start of each pass, so it
    // compares directly with endCalendar.
    while (monthCursor.timeInMillis <= endCalendar.timeInMillis) {
        val year = monthCursor.get(Calendar.YEAR)
        val month0 = monthCursor.get(Calendar.MONTH)
        val monthTitle = monthFormatter.format(monthCursor.time)
        val daysInMonth = monthCursor.getActualMaximum(Calendar.DAY_OF_MONTH)
        monthCursor.set(Calendar.DAY_OF_MONTH, 1)
        // Leading blanks for a Monday-first week. A month that starts on a Wednesday gets (4 + 5)
        // % 7 = 2 empty cells.
        val firstWeekday = (monthCursor.get(Calendar.DAY_OF_WEEK) + FIRST_DAY_OFFSET_BIAS) % DAYS_PER_WEEK
        val isCurrentMonth = year == todayYear && month0 == todayMonth0
        val dateStates = ArrayList<CalendarDateState>()

        repeat(firstWeekday) {
            dateStates.add(CalendarDateState(dayOfMonth = null, practiced = false))
        }

        var totalMonthPracticeSeconds = 0L
        // The month key is unpadded, so March 2024 is looked up as "2024-3", not "2024-03".
        val monthSessionCount = sessionCountByMonth["$year-${month0 + 1}"] ?: 0

        for (day in 1..daysInMonth) {
            monthCursor.set(Calendar.DAY_OF_MONTH, day)
            val dateKey = dateFormatter.format(monthCursor.time)
            val practiceSeconds = practicedSecondsByDate[dateKey] ?: 0L
            val practiceMinutes = TimeUnit.SECONDS.toMinutes(practiceSeconds)
            // Without a seconds map, only set membership counts. With one, a date counts as
            // practiced if it is in the set or has any positive seconds.
            val done = if (practicedSecondsByDate.isEmpty()) dateKey in practicedDates else dateKey in practicedDates || practiceSeconds > 0
            // Without a seconds map, practiced days get a fixed 30 minutes so they still show a
            // duration label. Otherwise the value is the whole minutes from the seconds.
            val practiceDuration = if (practicedSecondsByDate.isEmpty()) {
                if (done) 30L else 0L
            } else {
                practiceMinutes
            }
            // The month total sums seconds only, so it stays 0 when no seconds map is given.
            totalMonthPracticeSeconds += practiceSeconds
            val isToday = isCurrentMonth && day == todayDay
            val isFuture = !isToday && monthCursor.timeInMillis > today.timeInMillis
            // Today sits after the cutoff and future days are excluded, so only past dates older
            // than the cutoff Monday can be blurred.
            val isLocked = blurLockedDatesForNonPlus && !isFuture && monthCursor.timeInMillis < currentWeekStartMillis

            dateStates.add(
                CalendarDateState(
                    dayOfMonth = day,
                    practiced = done,
                    practicedMinutes = practiceDuration,
                    practicedSeconds = practiceSeconds,
                    isToday = isToday,
                    isFuture = isFuture,
                    isBlurred = isLocked
                )
            )
        }

        // A cellsPerRow of zero or less falls back to 7 so the modulo never divides by zero.
        val requiredLimit = if (cellsPerRow > 0) cellsPerRow else DAYS_PER_WEEK
        // Trailing blanks fill the last row. For example, 2 leading blanks + 31 days = 33 cells;
        // (7 − 33 % 7) % 7 = 2, giving 35. The outer modulo makes the count 0 when the size is
        // already a multiple.
        val extra = (requiredLimit - dateStates.size % requiredLimit) % requiredLimit
        repeat(extra) {
            dateStates.add(CalendarDateState(dayOfMonth = null, practiced = false))
        }

        monthItems.add(
            CalendarMonthItem(
                monthName = monthTitle,
                monthIndex = month0,
                year = year,
                totalSessions = monthSessionCount,
                totalPracticedSeconds = totalMonthPracticeSeconds,
                dateStates = dateStates
            )
        )

        // Going back to day 1 before adding a month keeps the cursor on the first, which the loop
        // condition and the next month's weekday calculation rely on.
        monthCursor.set(Calendar.DAY_OF_MONTH, 1)
        monthCursor.add(Calendar.MONTH, 1)
    }

    return monthItems
}

/**
 * The builder's list ends with next month, so the default count of 3 yields the previous, current
 * and next months.
 */
private fun previewSampleMonths(
    count: Int = PREVIEW_MONTH_COUNT
): List<CalendarMonthItem> = buildCalendarMonthItems().takeLast(count)

/**
 * Renders the calendar with the sample months and fixed colours under the default light mode.
 */
@Preview
@Composable
private fun PreviewTrackingCalendarContentLight() {
    MaterialTheme {
        TrackingCalendarContent(
            innerPadding = PaddingValues(),
            months = previewSampleMonths(),
            primaryRowHeight = CELL_SIZE,
            extraSpacing = ZERO_DP,
            primaryColor = Color.Red,
            secondaryColor = Color.LightGray,
            todayColor = Color.Red,
            blurredColor = Color.Transparent,
            selectedColor = Color.Black,
            outlineColor = Color.Black
        )
    }
}

/**
 * Renders the calendar with an empty month list under night mode.
 */
@Preview(name = "Dark",
    uiMode = Configuration.UI_MODE_NIGHT_YES,)
@Composable
private fun PreviewTrackingCalendarContentDark() {
    MaterialTheme {
        TrackingCalendarContent(
            PaddingValues(),
            emptyList(),
            ZERO_DP,
            ZERO_DP,
            ZERO_DP,
            {},
            emptyMap(),
            {},
            { _, _ -> },
            primaryColor = Color.Red,
            secondaryColor = Color.DarkGray,
            todayColor = Color.Red,
            blurredColor = Color.Transparent,
            selectedColor = Color.White,
            outlineColor = Color.White
        )
    }
}

// Setters backing nullable Float states of the calendar content.
private fun setCalendarFloatState(
    state: MutableState<Float?>,
    value: Float?
) {
    state.value = value
}

/**
 * Same assignment as setCalendarFloatState, but callable from elsewhere in the module.
 */
internal fun setCalendarSecondFloatState(
    state: MutableState<Float?>,
    value: Float?
) {
    state.value = value
}

// Setters backing nullable offset states of a date cell.
private fun setDateCellOffsetState(state: MutableState<IntOffset?>, offset: IntOffset?) {
    state.value = offset
}

/**
 * Writing value notifies Compose, so every composable that reads this state recomposes with the
 * new offset.
 */
private fun setDateCellSecondOffsetState(state: MutableState<IntOffset?>, offset: IntOffset?) {
    state.value = offset
}
