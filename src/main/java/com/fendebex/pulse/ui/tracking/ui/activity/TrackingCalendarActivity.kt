/*
 * Shows the practice calendar as month grids of days, marking practiced days, joining streaks with
 * connector lines and showing streak counts. buildCalendarScreenData reads stored sessions and
 * groups them by day and month. It builds the grid with buildCalendarMonthItems and passes it
 * through applyStreakLines, which picks daily or weekly drawing by the streak goal.
 * TrackingCalendarContentWrapper keeps the results in Compose state and rebuilds them on first
 * composition, after launched screens return and on a local calendar-updated broadcast. Day taps
 * lead to a restriction snackbar, the paywall or the add-session screen.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.ThemeManager
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import android.view.View
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.commons.util.snackbar_manager.snackbarBottomControl
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.home.v4.utils.responsiveValue
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.common.compose.GrayRoundedButton
import com.fendebex.pulse.ui.common.compose.OnboardingBottomGradientShadow
import com.fendebex.pulse.ui.compose.views.SubscriptionPopup
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.tracking.model.CalendarDateState
import com.fendebex.pulse.ui.tracking.model.CalendarMonthItem
import com.fendebex.pulse.ui.tracking.ui.compose.TrackingCalendarContent
import com.fendebex.pulse.ui.tracking.ui.compose.TrackingCalendarTopBar
import com.fendebex.pulse.ui.tracking.ui.compose.buildCalendarMonthItems
import com.fendebex.pulse.ui.tracking.util.PracticeTrackingLocalStorage
import com.fendebex.pulse.ui.tracking.util.PracticeTrackingSessionData
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Calendar
import java.util.Locale

/**
 * Tracking calendar activity backed by Compose.
 */
class TrackingCalendarActivity : AppCompatActivity() {

    /**
     * Applies the theme before super.onCreate and styles the system bars, then hosts the Compose
     * screen; back from the top bar simply finishes the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeManager.applyTheme(this)
        super.onCreate(savedInstanceState)
        SystembarUtils.applyThemeAwareSystemBars(this, true)
        setContent {
            TrackingCalendarScreen(onBackClick = { finish() })
        }
    }
}

private const val MONTH_KEY_OFFSET = 1
/**
 * Goal used when neither tracking source has a streak goal; applyStreakLines draws daily streaks
 * only for a goal of exactly 7 and reads any other value as practiced days per week.
 */
private const val DEFAULT_DAILY_STREAK_GOAL = 7
private const val SESSION_INCREMENT = 1
/**
 * Cells per grid row: one week on phones, two weeks on tablets, as chosen by resolveCellsPerRow.
 */
private const val PHONE_CELLS_PER_ROW = 7
private const val TABLET_CELLS_PER_ROW = 14
/**
 * Smallest-width threshold in dp at or above which resolveCellsPerRow uses the tablet row width.
 */
private const val TABLET_MIN_WIDTH_DP = 600
private val PHONE_HORIZONTAL_PADDING = 5.dp
private val TABLET_HORIZONTAL_PADDING = 32.dp
private val PHONE_VERTICAL_PADDING = 12.dp
/**
 * Works out to 24.dp, which is 8.dp less than the tablet horizontal padding.
 */
private val TABLET_VERTICAL_PADDING = TABLET_HORIZONTAL_PADDING - 8.dp
internal val PREVIEW_HORIZONTAL_PADDING = 16.dp
internal val PREVIEW_VERTICAL_PADDING = 12.dp
private val BOTTOM_BUTTONS_HORIZONTAL_PADDING = 14.dp
private val BOTTOM_BUTTONS_CONTAINER_VERTICAL_PADDING = 4.dp
private val BOTTOM_BUTTONS_GAP = 16.dp
private val BOTTOM_BUTTON_HEIGHT = 40.dp
/**
 * Space reserved for the bottom actions: two 40.dp buttons, one 16.dp gap and 4.dp above and
 * below, so 80 + 16 + 8 = 104.dp; the wrapper adds the navigation bar inset to this.
 */
internal val BOTTOM_ACTIONS_CONTENT_HEIGHT =
    BOTTOM_BUTTON_HEIGHT * 2 +
        BOTTOM_BUTTONS_GAP +
        BOTTOM_BUTTONS_CONTAINER_VERTICAL_PADDING * 2

/**
 * Runs the whole screen-data build, including the blur check and session lookup, and keeps only
 * the months.
 */
private fun buildCalendarMonths(context: Context): List<CalendarMonthItem> {
    return buildCalendarScreenData(context).months
}

/**
 * Builds everything the screen needs in one synchronous pass over stored sessions and preferences;
 * loadCalendarState runs it on Dispatchers.IO.
 */
internal fun buildCalendarScreenData(context: Context): CalendarScreenData {
    // A null result from storage is treated as no sessions, giving empty lookups and a grid with
    // nothing practiced.
    val sessions = PracticeTrackingLocalStorage.loadPracticeSessionsFromFile(context).orEmpty()
    val calendarLookupData = buildCalendarLookup(sessions)
    val cellsPerRow = resolveCellsPerRow(context)
    val shouldBlurPlusLockedDates = shouldBlurLockedDatesForNonPlus(context)
    // Streak lines are applied after the grid exists because they edit the per-cell states that
    // buildCalendarMonthItems produces.
    val months =
        applyStreakLines(
            buildCalendarMonthItems(
                practicedDates = calendarLookupData.practicedDates,
                practicedSecondsByDate = calendarLookupData.dayPracticeSeconds,
                sessionCountByMonth = calendarLookupData.monthSessionCount,
                cellsPerRow = cellsPerRow,
                blurLockedDatesForNonPlus = shouldBlurPlusLockedDates,
            ),
            streakGoal = calendarLookupData.streakGoal,
        )
    // The blur flag travels with the months so the caller can drive the subscription popup from
    // the same check used for the grid.
    return CalendarScreenData(
        months = months,
        sessionsByDate = calendarLookupData.sessionLookup,
        shouldBlurPlusLockedDates = shouldBlurPlusLockedDates,
    )
}

/**
 * Uses smallestScreenWidthDp, so rotation does not change the result; for example 411 gives 7
 * cells per row and 800 gives 14.
 */
private fun resolveCellsPerRow(context: Context): Int {
    val smallestWidthDp = context.resources.configuration.smallestScreenWidthDp
    return if (smallestWidthDp >= TABLET_MIN_WIDTH_DP) {
        TABLET_CELLS_PER_ROW
    } else {
        PHONE_CELLS_PER_ROW
    }
}

/**
 * Dates are blurred only when the user is neither marked plus in shared preferences nor holds a
 * plus entitlement in the subscription manager; either one alone unlocks them.
 */
private fun shouldBlurLockedDatesForNonPlus(context: Context): Boolean {
    val isPlusUser =
        SharedPreferencesUtils.getBoolean(
            context,
            "is_plus_user",
            false,
        )
    val hasEntitlement = PaywallSubscriptionManager.hasPlusEntitlement
    return !isPlusUser && !hasEntitlement
}

/**
 * Groups sessions into the lookup maps the grid needs. All maps are linked, so keys keep the order
 * in which sessions first reach each day or month.
 */
private fun buildCalendarLookup(sessions: List<PracticeTrackingSessionData>): CalendarLookupData {
    val sessionsByDate = linkedMapOf<String, MutableList<PracticeTrackingSessionData>>()
    val practiceSecondsByDate = linkedMapOf<String, Long>()
    val sessionsCountByMonth = linkedMapOf<String, Int>()
    val practiceSecondsByMonth = linkedMapOf<String, Long>()
    val practicedDates = linkedSetOf<String>()

    sessions.forEach { session ->
        val practiceDate = resolvePracticeDate(session) ?: return@forEach
        // LocalDate.toString gives the ISO yyyy-MM-dd form, the key shape also used by
        // sessionsByDate on screen.
        val dateKey = practiceDate.toString()
        // A missing duration counts as zero seconds, so the session is still listed for its day
        // and counted for its month.
        val totalTimeSeconds = session.totalTimeSeconds?.toLong() ?: 0L

        sessionsByDate.getOrPut(dateKey) { mutableListOf() }.add(session)
        // Seconds add up across all sessions that fall on the same day.
        practiceSecondsByDate[dateKey] = (practiceSecondsByDate[dateKey] ?: 0L) + totalTimeSeconds
        // Only days with some practice time are marked practiced; a day whose sessions total zero
        // seconds has sessions but no practice mark.
        if (totalTimeSeconds > 0L) {
            practicedDates += dateKey
        }

        // Month keys are the year and the one-based month without zero padding, so a March session
        // gives year-3 and a November one gives year-11.
        val monthKey = "${practiceDate.year}-${practiceDate.monthValue}"
        sessionsCountByMonth[monthKey] =
            (sessionsCountByMonth[monthKey] ?: 0) + SESSION_INCREMENT
        practiceSecondsByMonth[monthKey] =
            (practiceSecondsByMonth[monthKey] ?: 0L) + totalTimeSeconds
    }

    // The goal is taken from the current tracking streak first, then from the stored streak user
    // object, and otherwise falls back to 7, which selects daily drawing.
    val streakGoal =
        TrackingManager.practiceTrackingStreak?.streakGoal
            ?: PracticeTrackingStreak.streakUserObject?.streakGoal
            ?: DEFAULT_DAILY_STREAK_GOAL

    return CalendarLookupData(
        sessionLookup = sessionsByDate,
        dayPracticeSeconds = practiceSecondsByDate,
        monthSessionCount = sessionsCountByMonth,
        monthPracticeSeconds = practiceSecondsByMonth,
        practicedDates = practicedDates,
        streakGoal = streakGoal,
    )
}

/**
 * Prefers startLocalDateMillis, read in UTC so its UTC calendar day is the practice day whatever
 * the device zone. Otherwise converts startDateMillis through the device's default zone. Returns
 * null when both are missing.
 */
private fun resolvePracticeDate(session: PracticeTrackingSessionData): LocalDate? {
    session.startLocalDateMillis?.let { millis ->
        return Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
    }

    session.startDateMillis?.let { millis ->
        return Instant
            .ofEpochMilli(millis)
            .atZone(ZoneId.systemDefault())
            .toLocalDate()
    }

    return null
}

/**
 * Pairs a month item with a mutable copy of its cell states; the streak helpers edit that copy
 * before buildUpdatedMonths puts it back into new items.
 */
private data class MonthContext(
    val item: CalendarMonthItem,
    val dateStates: MutableList<CalendarDateState>,
)

/**
 * Position of one grid cell. flatIndex is its place in the flat list across all months, and
 * monthIndex and cellIndex locate its state. month is the zero-based Calendar month. day and
 * weekday are null for placeholder cells, and weekday follows Calendar.DAY_OF_WEEK, where Sunday
 * is 1 and Monday 2.
 */
private data class CellRef(
    val flatIndex: Int,
    val monthIndex: Int,
    val cellIndex: Int,
    val year: Int,
    val month: Int,
    val day: Int?,
    val weekday: Int?,
    val isToday: Boolean,
)

/**
 * Draws streak connectors and counts onto the month grid. It first flattens every cell of every
 * month into one ordered list with a date-to-cell map, then walks that list once. A goal of 7
 * draws runs of consecutive practiced days; any other goal counts practiced days in each
 * Monday-to-Sunday week and joins weeks that reach it. The input items are not edited; new items
 * are built from the copied states.
 */
private fun applyStreakLines(
    months: List<CalendarMonthItem>,
    streakGoal: Int,
): List<CalendarMonthItem> {
    // Get today's date
    val today = Calendar.getInstance(Locale.getDefault())
    /**
     * Calendar.MONTH is zero-based, matching how item.monthIndex is compared below and passed to
     * Calendar.set.
     */
    val todayYear = today.get(Calendar.YEAR)
    val todayMonth = today.get(Calendar.MONTH)
    val todayDay = today.get(Calendar.DAY_OF_MONTH)
    // Convert to mutable data structure
    val mutableMonths =
        months.map { month ->
            MonthContext(
                item = month,
                dateStates = month.dateStates.toMutableList(),
            )
        }.toMutableList()
    // Build flat index with month/cell references
    val orderedCells = mutableListOf<CellRef>()
    /**
     * Maps yyyy-MM-dd keys to real cells only, so findNextDay can find the following date even
     * when placeholders or a month boundary lie between.
     */
    val dateCellMap = hashMapOf<String, CellRef>()
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * One Calendar instance serves the weekday lookups here and later findNextDay; each use sets
     * every date and time field before reading.
     */
    val calendar = Calendar.getInstance(Locale.getDefault())
    mutableMonths.forEachIndexed { monthIndex, monthContext ->
        monthContext.dateStates.forEachIndexed { cellIndex, dateState ->
            val day = dateState.dayOfMonth
            var weekday: Int? = null
            if (day != null) {
                // Time fields are zeroed so calendar.time is midnight of the cell's date, giving a
                // stable key and weekday.
                calendar.set(monthContext.item.year, monthContext.item.monthIndex, day, 0, 0, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                weekday = calendar.get(Calendar.DAY_OF_WEEK)
            }
            // Check if this cell is today
            val isToday =
                day != null &&
                    monthContext.item.year == todayYear &&
                    monthContext.item.monthIndex == todayMonth &&
                    day == todayDay
            // flatIndex is the list size before adding, so it always equals the cell's index in
            // orderedCells, which the range helpers rely on.
            val ref =
                CellRef(
                    flatIndex = orderedCells.size,
                    monthIndex = monthIndex,
                    cellIndex = cellIndex,
                    year = monthContext.item.year,
                    month = monthContext.item.monthIndex,
                    day = day,
                    weekday = weekday,
                    isToday = isToday,
                )
            if (day != null) {
                val dateKey = dateFormat.format(calendar.time)
                dateCellMap[dateKey] = ref
            }
            orderedCells.add(ref)
        }
    }
    /**
     * Exactly 7 selects daily mode; every other goal value is read as the number of practiced days
     * needed per week.
     */
    val processedMonths =
        if (streakGoal == 7) {
            // Daily streak logic: track count of consecutive practiced days
            var streakCount = 0
            // Counts each run of consecutive practiced days. Example: practice on days 3, 4 and 5,
            // with day 6 unpracticed and not today. Days 3 and 4 each connect to the next day; day
            // 5 finds day 6 unpracticed, shows 3 and resets the count.
            orderedCells.forEach { current ->
                current.day ?: return@forEach
                val monthContext = mutableMonths[current.monthIndex]
                val cellState = monthContext.dateStates[current.cellIndex]
                // Unpracticed days do nothing; the count only resets when a practiced day's run
                // ends.
                if (cellState.practiced) {
                    streakCount++
                    val next = findNextDay(calendar, dateFormat, dateCellMap, current)
                    if (next != null) {
                        val nextMonthContext = mutableMonths[next.monthIndex]
                        val nextCellState = nextMonthContext.dateStates[next.cellIndex]
                        if (nextCellState.practiced) {
                            // Tomorrow is also practiced, continue the streak
                            if (next.day == 1) {
                                highlightPlaceholdersBetween(orderedCells, mutableMonths, current.flatIndex, next.flatIndex)
                            }
                            // The current cell gets its right half and the next cell its left
                            // half. If the next cell continues the run, its own turn adds its
                            // right half, leaving all three lines.
                            highlightMiddleRight(mutableMonths, current)
                            highlightLeftMiddle(mutableMonths, next)
                        } else {
                            // If tomorrow has not been practiced yet, but it is today, show the count on tomorrow (today's cell)
                            if (next.isToday) {
                                highlightMiddleRight(mutableMonths, current)
                                highlightLeft(mutableMonths, next)
                                showDailyCount(mutableMonths, next, streakCount)
                            } else {
                                // And it is not today, stop the streak, show the count on the current cell and reset the count
                                showDailyCount(mutableMonths, current, streakCount)
                                streakCount = 0
                            }
                        }
                    } else {
                        // No next day in the grid, so the streak ends here
                        showDailyCount(mutableMonths, current, streakCount)
                        streakCount = 0
                    }
                }
            }
            buildUpdatedMonths(mutableMonths, orderedCells)
        } else {
            // Weekly streak logic: track count of consecutive practiced weeks
            var streakCount = 0
            // Practiced cells of the last week that met the goal, or null after a week that missed
            // it; non-null lets the streak join into the following week.
            var previousWeekSelectedDays: List<CellRef>? = null
            // Only Monday cells start an analysis; placeholders and other weekdays are skipped, so
            // each week is processed once, from its Monday.
            orderedCells.forEach { currentDate ->
                val weekday = currentDate.weekday ?: return@forEach
                currentDate.day ?: return@forEach
                // Only start analysis at Monday (weekday == 2, where Sunday is 1)
                if (weekday != Calendar.MONDAY) return@forEach
                // Analyze the week starting from this Monday
                val selectedDays = analyzePracticeDaysForWeek(mutableMonths, orderedCells, currentDate)
                // Null when today is not in this week; the week holding today is drawn differently
                // because it may still be in progress.
                val todayIndex = findTodayInWeek(orderedCells, currentDate)
                // A week meets the goal when its practiced days number at least the goal, so days
                // beyond the goal do not change the outcome.
                if (selectedDays.size >= streakGoal) {
                    // Check if previous week had selected days
                    if (previousWeekSelectedDays != null) {
                        // Find the Sunday of previous week
                        val previousSunday =
                            findLastWeekday(
                                orderedCells,
                                currentDate.flatIndex,
                                Calendar.SUNDAY,
                            )

                        val firstSelectedDayInCurrentWeek = selectedDays.firstOrNull()
                        // Connect Sunday to the first selected day in current week
                        if (previousSunday != null && firstSelectedDayInCurrentWeek != null) {
                            // Starting the search at Monday's own index still finds the prior
                            // Sunday, because Monday never matches; the line runs from there over
                            // any placeholders to this week's first practiced day.
                            highlightBetweenIndices(
                                orderedCells,
                                mutableMonths,
                                previousSunday.flatIndex,
                                firstSelectedDayInCurrentWeek.flatIndex,
                            )
                            // Clears any count shown on that Sunday, so a running streak shows its
                            // total only on its latest week.
                            showWeeklyCount(mutableMonths, previousSunday, null)
                        }
                    }
                    // Increment streak count
                    streakCount++
                    // The practiced day on which the weekly goal is reached
                    val lastSelectedDayInWeek =
                        selectedDays.getOrNull(streakGoal - 1)
                    if (todayIndex != null) {
                        val firstSelectedDayInCurrentWeek = selectedDays.firstOrNull()

                        // The goal day is the practiced day at position goal minus one; for a goal
                        // of 3 with practice on Monday, Tuesday and Thursday it is Thursday.
                        if (firstSelectedDayInCurrentWeek != null && lastSelectedDayInWeek != null) {
                            val sunday =
                                findNextWeekday(
                                    orderedCells,
                                    currentDate.flatIndex,
                                    Calendar.SUNDAY,
                                )

                            // The line stops at today when the goal day lies after today or no
                            // Sunday cell exists; otherwise it runs to Sunday. Example: goal 3,
                            // practice Monday, Tuesday and Thursday, today Friday; Thursday
                            // precedes Friday, so the line runs Monday to Sunday.
                            val endIndex =
                                if (lastSelectedDayInWeek.flatIndex > todayIndex.flatIndex || sunday == null) {
                                    todayIndex
                                } else {
                                    sunday
                                }

                            // Cells past the goal day, other than the end cell, get left and right
                            // lines without a middle. In the example Friday and Saturday are drawn
                            // that way, and Sunday gets only a left line.
                            highlightBetweenIndicesAfterGoal(
                                orderedCells,
                                mutableMonths,
                                firstSelectedDayInCurrentWeek.flatIndex,
                                endIndex.flatIndex,
                                goalIndex = lastSelectedDayInWeek.flatIndex,
                            )
                            // For the week holding today, the running count is shown on today's
                            // cell rather than on the week's end.
                            showWeeklyCount(mutableMonths, todayIndex, streakCount)
                        }
                        previousWeekSelectedDays = selectedDays
                    } else {
                        // If today is not in this week, connect the first selected day to this week's Sunday
                        val sunday =
                            findNextWeekday(
                                orderedCells,
                                currentDate.flatIndex,
                                Calendar.SUNDAY,
                            )

                        val firstSelectedDay = selectedDays.firstOrNull()

                        // For a past week, the line runs from the first practiced day to that
                        // week's Sunday. Sunday also gets its middle line and shows the running
                        // count.
                        if (sunday != null && firstSelectedDay != null) {
                            highlightBetweenIndices(
                                orderedCells,
                                mutableMonths,
                                firstSelectedDay.flatIndex,
                                sunday.flatIndex,
                            )
                            highlightLeftMiddle(mutableMonths, sunday)
                            showWeeklyCount(mutableMonths, sunday, streakCount)
                        }
                        previousWeekSelectedDays = selectedDays
                    }
                } else {
                    // For an incomplete current week after a complete week: connect the previous Sunday to this Monday
                    if (previousWeekSelectedDays != null && todayIndex != null) {
                        // Only for the week holding today, the line from last week's Sunday
                        // reaches this Monday, showing the streak can still continue. A past week
                        // below the goal adds no line.
                        val lastSundayBeforeGap =
                            findLastWeekday(
                                orderedCells,
                                currentDate.flatIndex,
                                Calendar.SUNDAY,
                            )

                        if (lastSundayBeforeGap != null) {
                            highlightBetweenIndices(
                                orderedCells,
                                mutableMonths,
                                lastSundayBeforeGap.flatIndex,
                                currentDate.flatIndex,
                            )
                        }
                    }
                    // Reset streak
                    streakCount = 0
                    // A week below the goal ends the streak, so the next qualifying week counts
                    // from 1 again.
                    previousWeekSelectedDays = null
                }
            }
            // Both modes finish the same way: placeholder blurring, then fresh month items.
            buildUpdatedMonths(mutableMonths, orderedCells)
        }
    return processedMonths
}

/**
 * Helper function to update a cell state in the months list
 */
private fun updateCell(
    months: MutableList<MonthContext>,
    ref: CellRef,
    transform: (CalendarDateState) -> CalendarDateState,
) {
    // Writes the transformed state back into the month's mutable list. Helpers that copy with only
    // some flags keep the others, so calls on one cell add up: highlightMiddleRight then
    // highlightLeftMiddle leaves all three lines on.
    val monthContext = months[ref.monthIndex]
    val updated = monthContext.dateStates[ref.cellIndex]
    monthContext.dateStates[ref.cellIndex] = transform(updated)
    months[ref.monthIndex] = monthContext
}

/**
 * Helper function to highlight middle line and right line (for first day of streak)
 */
private fun highlightMiddleRight(
    months: MutableList<MonthContext>,
    ref: CellRef,
) {
    updateCell(months, ref) { state ->
        state.copy(middleLine = true, rightLine = true)
    }
}

/**
 * Helper function to highlight left line and middle line (for last day of streak)
 */
private fun highlightLeftMiddle(
    months: MutableList<MonthContext>,
    ref: CellRef,
) {
    updateCell(months, ref) { state ->
        state.copy(leftLine = true, middleLine = true)
    }
}

/**
 * Helper function to highlight left line (for the end of a streak)
 */
private fun highlightLeft(
    months: MutableList<MonthContext>,
    ref: CellRef,
) {
    updateCell(months, ref) { state ->
        state.copy(leftLine = true)
    }
}

/**
 * Helper function to highlight left and right lines only (for cells after the weekly goal)
 */
private fun highlightLeftRightWithoutMiddle(
    months: MutableList<MonthContext>,
    ref: CellRef,
) {
    // middleLine is set false explicitly, so this removes a middle line an earlier call drew on
    // the same cell.
    updateCell(months, ref) { state ->
        state.copy(leftLine = true, middleLine = false, rightLine = true)
    }
}

/**
 * Helper function to highlight only right line
 */
private fun highlightRightWithoutMiddle(
    months: MutableList<MonthContext>,
    ref: CellRef,
) {
    updateCell(months, ref) { state ->
        state.copy(middleLine = false, rightLine = true)
    }
}

/**
 * Helper function to highlight all three lines (for middle of streak)
 */
private fun highlightAllLines(
    months: MutableList<MonthContext>,
    ref: CellRef,
) {
    updateCell(months, ref) { state ->
        state.copy(leftLine = true, middleLine = true, rightLine = true)
    }
}

/**
 * Draws a connector over orderedCells from startIndex to endIndex inclusive; when start is greater
 * than end the range is empty and nothing is drawn. Placeholders get all three lines wherever they
 * fall.
 */
private fun highlightBetweenIndices(
    orderedCells: List<CellRef>,
    mutableMonths: MutableList<MonthContext>,
    startIndex: Int,
    endIndex: Int,
) {
    for (i in startIndex..endIndex) {
        val cell = orderedCells[i]
        if (cell.day == null) {
            // Placeholder cell - highlight all lines seamlessly
            highlightAllLines(mutableMonths, cell)
        } else {
            // A real start cell gets middle and right, a real end cell only left, and real cells
            // between get all three; when start equals end the start rule wins.
            if (i == startIndex) {
                // Start cell: highlight middle + right
                highlightMiddleRight(mutableMonths, cell)
            } else if (i == endIndex) {
                // End cell: highlight left only
                highlightLeft(mutableMonths, cell)
            } else {
                highlightAllLines(mutableMonths, cell)
            }
        }
    }
}

/**
 * Helper function to highlight between indices, with special handling for cells after goal
 * Cells after the goal index only get left and right lines
 */
private fun highlightBetweenIndicesAfterGoal(
    orderedCells: List<CellRef>,
    mutableMonths: MutableList<MonthContext>,
    startIndex: Int,
    endIndex: Int,
    goalIndex: Int,
) {
    // Works like highlightBetweenIndices, except real interior cells past goalIndex lose their
    // middle line. The start and end rules are checked first, so they apply even past the goal.
    for (i in startIndex..endIndex) {
        val cell = orderedCells[i]

        // Placeholder cell - highlight all lines seamlessly
        if (cell.day == null) {
            highlightAllLines(mutableMonths, cell)
        } else {
            if (i == startIndex) {
                // Start cell: highlight middle + right
                highlightMiddleRight(mutableMonths, cell)
            } else if (i == endIndex) {
                // End cell: highlight left only
                highlightLeft(mutableMonths, cell)
            } else if (i > goalIndex) {
                // Cells after goal: highlight left and right only
                highlightLeftRightWithoutMiddle(mutableMonths, cell)
            } else {
                highlightAllLines(mutableMonths, cell)
            }
        }
    }
}

/**
 * Keep month-boundary connecting lines highlighted across the placeholder cells
 * between the two given cells.
 */
private fun highlightPlaceholdersBetween(
    orderedCells: List<CellRef>,
    mutableMonths: MutableList<MonthContext>,
    startIndex: Int,
    endIndex: Int,
) {
    // Both bounds are excluded, so the two real cells keep the lines from their own highlight
    // calls and only the placeholders between are filled.
    for (i in (startIndex + 1) until endIndex) {
        val cell = orderedCells[i]

        // Placeholder cell - highlight all lines seamlessly
        if (cell.day == null) {
            highlightAllLines(mutableMonths, cell)
        }
    }
}

/**
 * True when any of the three connector flags is set.
 */
private fun hasConnectorLine(state: CalendarDateState): Boolean =
    state.leftLine ||
        state.middleLine ||
        state.rightLine

private fun stateFor(
    months: List<MonthContext>,
    ref: CellRef,
): CalendarDateState = months[ref.monthIndex].dateStates[ref.cellIndex]

/**
 * Walks back from the cell before fromIndex, skipping placeholders, and returns the first real
 * date's state, possibly in an earlier month; null when there is none.
 */
private fun findPreviousRealDateState(
    orderedCells: List<CellRef>,
    months: List<MonthContext>,
    fromIndex: Int,
): CalendarDateState? {
    for (i in (fromIndex - 1) downTo 0) {
        val ref = orderedCells[i]
        if (ref.day != null) {
            return stateFor(months, ref)
        }
    }
    return null
}

/**
 * Scans forward from the cell after fromIndex for the first real date's state, or returns null at
 * the end of the grid.
 */
private fun findNextRealDateState(
    orderedCells: List<CellRef>,
    months: List<MonthContext>,
    fromIndex: Int,
): CalendarDateState? {
    for (i in (fromIndex + 1) until orderedCells.size) {
        val ref = orderedCells[i]
        if (ref.day != null) {
            return stateFor(months, ref)
        }
    }
    return null
}

/**
 * A connector passing through placeholder cells is blurred when the nearest real date on either
 * side is blurred, so lines into locked dates match them. Placeholders without lines are left
 * alone.
 */
private fun blurLockedPlaceholderConnectors(
    orderedCells: List<CellRef>,
    months: MutableList<MonthContext>,
) {
    orderedCells.forEach { cell ->
        val cellState = stateFor(months, cell)
        if (cell.day == null && hasConnectorLine(cellState)) {
            val prevDate = findPreviousRealDateState(orderedCells, months, cell.flatIndex)
            val nextDate = findNextRealDateState(orderedCells, months, cell.flatIndex)

            val shouldBlur = (prevDate?.isBlurred == true) || (nextDate?.isBlurred == true)

            if (shouldBlur) {
                updateCell(months, cell) { state ->
                    state.copy(isBlurred = true)
                }
            }
        }
    }
}

/**
 * Blurring must follow all line drawing, because it only considers placeholders that already carry
 * a connector.
 */
private fun buildUpdatedMonths(
    months: MutableList<MonthContext>,
    orderedCells: List<CellRef>,
): List<CalendarMonthItem> {
    blurLockedPlaceholderConnectors(orderedCells, months)
    return months.map { monthContext ->
        monthContext.item.copy(
            dateStates = monthContext.dateStates,
        )
    }
}

/**
 * Helper function to set daily count visibility for a cell
 */
private fun showDailyCount(
    months: MutableList<MonthContext>,
    ref: CellRef,
    count: Int,
) {
    // Sets the count and turns on its display without touching the connector flags.
    updateCell(months, ref) { state ->
        state.copy(dailyStreakCount = count, showStreakCount = true)
    }
}

/**
 * Helper function to set weekly count visibility for a cell
 */
private fun showWeeklyCount(
    months: MutableList<MonthContext>,
    ref: CellRef,
    count: Int?,
) {
    // A null count hides the display and zeroes the weekly number; this is how a week's count
    // moves forward when the next week joins the streak.
    updateCell(months, ref) { state ->
        if (count != null) {
            state.copy(weeklyStreakCount = count, showStreakCount = true)
        } else {
            state.copy(weeklyStreakCount = 0, showStreakCount = false)
        }
    }
}

/**
 * Find the first occurrence of a specific weekday starting from current index
 */
private fun findNextWeekday(
    orderedCells: List<CellRef>,
    startFrom: Int,
    weekday: Int,
): CellRef? {
    // Scans forward from startFrom inclusive and returns the first cell with that weekday, or null
    // when the grid ends first. Placeholders never match because their weekday is null.
    for (i in startFrom until orderedCells.size) {
        val cell = orderedCells[i]
        if (cell.weekday == weekday) {
            return cell
        }
    }
    return null
}

/**
 * Find the last occurrence of a specific weekday before or at current index
 */
private fun findLastWeekday(
    orderedCells: List<CellRef>,
    startFrom: Int,
    weekday: Int,
): CellRef? {
    // Scans backward from startFrom inclusive, so a start cell with the weekday returns itself.
    for (i in startFrom downTo 0) {
        val cell = orderedCells[i]
        if (cell.weekday == weekday) {
            return cell
        }
    }
    return null
}

/**
 * Find the next day cell (day + 1) in the ordered cells list
 */
private fun findNextDay(
    calendar: Calendar,
    dateFormat: SimpleDateFormat,
    dateCellMap: Map<String, CellRef>,
    currentCell: CellRef,
): CellRef? {
    // Placeholders have no next day. Calendar.add rolls over month and year ends, so a month's
    // last day yields the 1st of the next month; the result is null when that date has no cell.
    val day = currentCell.day ?: return null
    calendar.set(currentCell.year, currentCell.month, day, 0, 0, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    calendar.add(Calendar.DAY_OF_MONTH, 1)
    val nextDateKey = dateFormat.format(calendar.time)
    return dateCellMap[nextDateKey]
}

/**
 * Find today's cell within a week (Monday to Sunday starting from startIndex)
 */
private fun findTodayInWeek(
    orderedCells: List<CellRef>,
    startIndex: CellRef,
): CellRef? {
    val weekdays =
        listOf(
            Calendar.MONDAY,
            Calendar.TUESDAY,
            Calendar.WEDNESDAY,
            Calendar.THURSDAY,
            Calendar.FRIDAY,
            Calendar.SATURDAY,
            Calendar.SUNDAY,
        )
    // Each weekday's first cell at or after the Monday makes up the week; the first one flagged as
    // today is returned.
    for (weekday in weekdays) {
        val cell =
            findNextWeekday(
                orderedCells,
                startIndex.flatIndex,
                weekday,
            )
        if (cell != null && cell.isToday) {
            return cell
        }
    }
    return null
}

/**
 * Analyze practice days for a week (Monday to Sunday starting from startIndex)
 * Returns the cells of the practiced days in the week
 */
private fun analyzePracticeDaysForWeek(
    months: List<MonthContext>,
    orderedCells: List<CellRef>,
    startIndex: CellRef,
): MutableList<CellRef> {
    val selectedDays = mutableListOf<CellRef>()
    val weekdays =
        listOf(
            Calendar.MONDAY,
            Calendar.TUESDAY,
            Calendar.WEDNESDAY,
            Calendar.THURSDAY,
            Calendar.FRIDAY,
            Calendar.SATURDAY,
            Calendar.SUNDAY,
        )
    // A weekday with no cell before the grid ends adds nothing, so a week cut off at the grid's
    // end can only return the days it has.
    for (weekday in weekdays) {
        val cell =
            findNextWeekday(
                orderedCells,
                startIndex.flatIndex,
                weekday,
            )
        if (cell != null) {
            val state = stateFor(months, cell)
            if (state.practiced) {
                selectedDays.add(cell)
            }
        }
    }
    return selectedDays
}

/**
 * Scaffold with a pinned top bar; the nested scroll connection lets the bar react to content
 * scrolling. The same neutral color fills the bar and the background.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TrackingCalendarScreen(onBackClick: () -> Unit) {
    val topAppBarCustomContainerColor: Color =
        getThemeColor(R.attr.neutral200)
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            TrackingCalendarTopBar(
                onBack = onBackClick,
                containerColor = topAppBarCustomContainerColor,
                behavior = scrollBehavior,
            )
        },
        containerColor = topAppBarCustomContainerColor,
    ) {
        TrackingCalendarContentWrapper(it)
    }
}

/**
 * Holds the calendar's state and wires every refresh path. Months, per-date sessions, the lock
 * flag and the popup flag live in remembered state and are replaced together by
 * refreshCalendarData.
 */
@Composable
internal fun TrackingCalendarContentWrapper(paddingValues: PaddingValues) {
    val horizontalPadding =
        responsiveValue(phone = PHONE_HORIZONTAL_PADDING, tablet = TABLET_HORIZONTAL_PADDING)
    val verticalPadding =
        responsiveValue(phone = PHONE_VERTICAL_PADDING, tablet = TABLET_VERTICAL_PADDING)
    val context = LocalContext.current
    // Computed on each composition but read only by the initial months built inside remember.
    val cellsPerRow = resolveCellsPerRow(context)
    // Starts from the current subscription check and is re-read on each refresh; the popup
    // callback below reads it.
    var shouldBlurPlusLockedDates by remember {
        mutableStateOf(shouldBlurLockedDatesForNonPlus(context))
    }
    val scope = rememberCoroutineScope()
    var sessionsByDate by remember { mutableStateOf(emptyMap<String, List<PracticeTrackingSessionData>>()) }
    // Initial grid built without any session lookups passed; it shows until the first refresh
    // replaces it.
    var calendarMonths by remember {
        mutableStateOf(
            buildCalendarMonthItems(
                cellsPerRow = cellsPerRow,
                blurLockedDatesForNonPlus = shouldBlurPlusLockedDates,
            ),
        )
    }
    var showSubscriptionPopup by remember { mutableStateOf(false) }

    // Remembered per scope and context, so the launchers, the effect and the receiver share one
    // lambda. Each call launches a coroutine in the composition scope that rechecks the lock and
    // rebuilds the screen data. The popup is then set to show whenever locked dates are blurred,
    // and the lambda returns the Job.
    val refreshCalendarData =
        remember(scope, context) {
            {
                scope.launch {
                    shouldBlurPlusLockedDates = shouldBlurLockedDatesForNonPlus(context)
                    val updatedData = buildCalendarScreenData(context)
                    sessionsByDate = updatedData.sessionsByDate
                    calendarMonths = updatedData.months
                    showSubscriptionPopup = updatedData.shouldBlurPlusLockedDates
                }
            }
        }

    // Opening a session returns here, and only RESULT_OK triggers a reload.
    val sessionDetailLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                refreshCalendarData()
            }
        }

    // Reloads after the goal screen closes, whatever its result, since a changed goal can switch
    // between daily and weekly drawing.
    val changeStreakGoalLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            refreshCalendarData()
        }

    val paywallLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Reloads when the paywall reports RESULT_OK, and also when the lock check now passes
            // without it, so a completed purchase still unlocks the calendar.
            val shouldLockAfterReturn = shouldBlurLockedDatesForNonPlus(context)
            if (it.resultCode == Activity.RESULT_OK || !shouldLockAfterReturn) {
                refreshCalendarData()
            }
        }

    val addMissingSessionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                // User saved a session, refresh the calendar
                refreshCalendarData()
            }
        }
    val allSessionsLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                refreshCalendarData()
            }
        }
    // Runs once on entering composition to replace the initial grid with session-backed months.
    LaunchedEffect(Unit) {
        refreshCalendarData()
    }

    // The receiver is registered with LocalBroadcastManager, so only broadcasts sent through it in
    // this process trigger a reload. onDispose unregisters that same instance when the screen
    // leaves composition.
    DisposableEffect(Unit) {
        val intentFilter =
            IntentFilter("com.fendebex.pulse.ACTION_PRACTICE_CALENDAR_UPDATED")
        val receiver =
            object : BroadcastReceiver() {
                override fun onReceive(
                    context: Context?,
                    intent: Intent?,
                ) {
                    refreshCalendarData()
                }
            }

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter)

        onDispose {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        }
    }

    val containerColor: Color =
        getThemeColor(R.attr.neutral900)
    val elementColor: Color =
        getThemeColor(R.attr.neutral800)
    val highlightColor: Color =
        getThemeColor(R.attr.trackingHighlightColor)
    val lineColor: Color =
        getThemeColor(R.attr.neutral600)
    // Transparent, so locked dates get no colored overlay.
    val subscriptionLockedPlusOverlayColor: Color = Color.Transparent
    val backgroundColor: Color =
        getThemeColor(R.attr.neutral200)
    // Bottom content padding covers the action area plus the navigation bar, so the last rows can
    // scroll above the fixed buttons.
    val systemBottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    val bottomActionsContentHeight = BOTTOM_ACTIONS_CONTENT_HEIGHT + systemBottomInset

    // The Box stacks the calendar, the top popup and the bottom actions; later children draw above
    // earlier ones.
    Box(modifier = Modifier.fillMaxSize()) {
        TrackingCalendarContent(
            innerPadding = paddingValues,
            months = calendarMonths,
            primaryRowHeight = horizontalPadding,
            extraSpacing = verticalPadding,
            bottomPadding = bottomActionsContentHeight,
            onBlurredMonthAtTopChanged = { isFreeUserInteraction ->
                showSubscriptionPopup = shouldBlurPlusLockedDates && isFreeUserInteraction
            },
            sessionsByDate = sessionsByDate,
            onMonthSelected = { sessionObjectId ->
                Log.d("MC_PRACTICE", "TrackingCalendarActivity.onSessionClicked sessionObjectId=$sessionObjectId")
                sessionDetailLauncher.launch(
                    Intent(context, OldPracticeSessionDetailActivity::class.java)
                        .putExtra("tracking_session_id", sessionObjectId),
                )
            },
            onDaySelected = { isRestricted, prefillMillis ->
                if (isRestricted) {
                    // Current date is blurred - show a snackbar and do not navigate
                    val activity = context as? Activity
                    val decorView =
                        activity?.findViewById<View>(android.R.id.content)
                    SnackBarManager.showSnackBarWithCustomIcon(
                        icon = com.fendebex.pulse.R.drawable.ic_remove_song_from_setlist_18_dp,
                        title =
                            ContextCompat.getString(
                                context,
                                com.fendebex.commons.R.string.PRACTICE_CALENDAR_ADD_SESSION_RESTRICTION,
                            ),
                        activity = activity,
                        parentView = decorView,
                        backgroundColor =
                            if (ColorsUtil.isSystemLight(context)) {
                                com.fendebex.commons.R.color.redColorLight
                            } else {
                                com.fendebex.commons.R.color.redColorDark
                            },
                    )
                } else {
                    // Only the entitlement flag decides here, not the stored plus preference used
                    // for blurring. Free users go to the paywall and plus users to the add-session
                    // screen.
                    if (!PaywallSubscriptionManager.hasPlusEntitlement) {
                        // Free user - launch the paywall.
                        val activity = context as? Activity
                        // Nothing launches if the context is not an Activity; a paywall opened
                        // this way does not pass through paywallLauncher.
                        activity?.let {
                            PaywallActivity.launch(it, 200, true, "Tracking-add-missing-session-calendar", "Tracking")
                        }
                    } else {
                        // Plus user - current date is not blurred, navigate to Add Missing Session
                        val addSessionIntent =
                            Intent(context, AddMissingSessionActivity::class.java).putExtra(
                                "extra_prefill_date_millis",
                                prefillMillis,
                            )
                        addMissingSessionLauncher.launch(addSessionIntent)
                    }
                }
            },
            primaryColor = highlightColor,
            secondaryColor = lineColor,
            todayColor = highlightColor,
            // Free plan padlock layer stays transparent.
            blurredColor = subscriptionLockedPlusOverlayColor,
            selectedColor = containerColor,
            outlineColor = elementColor,
        )
        // The popup slides down from above its own top edge and back up, and sits just below the
        // top bar by using the scaffold's top padding.
        AnimatedVisibility(
            visible = showSubscriptionPopup,
            modifier =
                Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = paddingValues.calculateTopPadding()),
            enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(),
            exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut(),
        ) {
            SubscriptionPopup(
                iconRes = com.fendebex.pulse.R.drawable.img_tracking_calendar,
                title =
                    ContextCompat.getString(
                        LocalContext.current,
                        R.string.CALENDAR_PAYWALL_POPUP_TITLE,
                    ),
                description =
                    ContextCompat.getString(
                        LocalContext.current,
                        R.string.PAYWALL_FULL_PRACTICE_CALENDAR_SUBTITLE,
                    ),
                buttonText =
                    ContextCompat.getString(
                        LocalContext.current,
                        R.string.REDEEM_FREE_TRIAL,
                    ),
                onButtonClick = {
                    paywallLauncher.launch(Intent(context, PaywallActivity::class.java))
                },
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
            )
        }
        // Bottom actions - positioned at bottom of screen
        Column(
            modifier =
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(),
        ) {
            // Gradient directly above the bottom section.
            OnboardingBottomGradientShadow()

            // The navigation bar inset is added to the bottom padding, so the buttons stay above
            // the system bar while the background fills behind it.
            Column(
                modifier =
                    Modifier
                        .snackbarBottomControl()
                        .fillMaxWidth()
                        .background(backgroundColor)
                        .padding(
                            start = horizontalPadding + BOTTOM_BUTTONS_HORIZONTAL_PADDING,
                            top = BOTTOM_BUTTONS_CONTAINER_VERTICAL_PADDING,
                            end = horizontalPadding + BOTTOM_BUTTONS_HORIZONTAL_PADDING,
                            bottom = BOTTOM_BUTTONS_CONTAINER_VERTICAL_PADDING + systemBottomInset,
                        ),
                verticalArrangement = Arrangement.spacedBy(BOTTOM_BUTTONS_GAP),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                GrayRoundedButton(
                    text =
                        ContextCompat.getString(
                            LocalContext.current,
                            R.string.PRACTICE_SESSION_LIST_BUTTON_TITLE,
                        ),
                    onClick = {
                        allSessionsLauncher.launch(
                            Intent(context, AllPracticeSessionsActivity::class.java),
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                )

                GrayRoundedButton(
                    text =
                        ContextCompat.getString(
                            LocalContext.current,
                            R.string.CHANGE_STREAK_GOAL_TITLE,
                        ),
                    onClick = {
                        changeStreakGoalLauncher.launch(
                            Intent(context, ChangeStreakGoalActivity::class.java),
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

@Composable
@Preview
/**
 * Preview screen
 *
 */
private fun PreviewTrackingCalendarScreen() {
    // The preview renders only the top bar over an empty body and colors the bar with neutral300,
    // where the real screen uses neutral200.
    val topAppBarCustomContainerColor: Color =
        getThemeColor(R.attr.neutral200)
    val topAppBarCustomTextColor: Color =
        getThemeColor(R.attr.neutral300)
    Scaffold(
        topBar = {
            TrackingCalendarTopBar(
                onBack = {},
                containerColor = topAppBarCustomTextColor,
            )
        },
        containerColor = topAppBarCustomContainerColor,
    ) {
    }
}

/**
 * Lookups built from stored sessions: sessions and practice seconds per yyyy-MM-dd day, and
 * session counts and seconds per year-month key. It also holds the set of days with positive
 * practice time and the resolved streak goal.
 */
private data class CalendarLookupData(
    val sessionLookup: Map<String, List<PracticeTrackingSessionData>>,
    val dayPracticeSeconds: Map<String, Long>,
    val monthSessionCount: Map<String, Int>,
    val monthPracticeSeconds: Map<String, Long>,
    val practicedDates: Set<String>,
    val streakGoal: Int,
)

/**
 * Result of one build, used by both the refresh lambda and loadCalendarState.
 */
internal data class CalendarScreenData(
    val months: List<CalendarMonthItem>,
    val sessionsByDate: Map<String, List<PracticeTrackingSessionData>>,
    val shouldBlurPlusLockedDates: Boolean,
)
