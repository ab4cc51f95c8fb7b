package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 日历起始锚点（2022-01）
private const val CALENDAR_START_YEAR = 2022
/**
 * Months count from zero, so 0 with year 2022 is January 2022, as the anchor comment says.
 */
private const val CALENDAR_START_MONTH = 0

private const val DAYS_PER_WEEK = 7
private const val DAY_MENU_MAX_HEIGHT_FRACTION = 0.5f
private const val EMPTY_INDEX = 0
private const val FREE_VISIBLE_WEEKS = 4
private const val FULL_MONTH_PATTERN = "MMMM"
private const val HOUR_MINUTE_DIVISOR = 60L
private const val LIGHT_LOCKED_EMPTY_DATE_ALPHA = 0.4f
private const val MONTH_KEY_OFFSET = 1
private const val NON_POSITIVE = 0L
private const val TABLET_MIN_WIDTH_DP = 600

private const val MORNING_END_HOUR = 12
private const val NOON_END_HOUR = 18
private const val EVENING_END_HOUR = 20
/**
 * NIGHT_END_HOUR is below NIGHT_START_HOUR, so the night span wraps past midnight.
 */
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

private const val FIRST_DAY_OFFSET_BIAS = 5
private const val DEFAULT_LIST_SCROLL_OFFSET = 0
/**
 * Two weeks side by side, 2 × DAYS_PER_WEEK = 14.
 */
private const val TABLET_CELLS_PER_ROW = 14
private const val MIN_DAILY_STREAK_FOR_BADGE = 1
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
private val MONTH_HEADER_ESTIMATED_HEIGHT = 88.dp
private val LOCKED_MONTH_IMAGE_WIDTH = 176.dp
private val LOCKED_MONTH_IMAGE_HEIGHT = 104.dp
private val LOCKED_DATE_IMAGE_SIZE = 66.dp

/**
 * 16 + 6 + 26 + 13 = 61dp, the content height of one date row.
 */
private val DATE_ROW_CONTENT_HEIGHT = EMPTY_DAY_LABEL_HEIGHT + CIRCLE_TOP_PADDING +
    CELL_SIZE + STREAK_SPACER_SIZE
/**
 * 61 + 10 + 6 = 77dp per date row, counting bottom padding and row spacing. It moves with any
 * change to the sizes above.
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
private val DAY_MENU_SCREEN_HORIZONTAL_MARGIN = 16.dp

/** 判断是否为平板设备（屏幕宽度 ≥ 600dp） */
@Composable
private fun isTabletDevice(): Boolean {
    val configuration = LocalConfiguration.current
    // screenWidthDp is the width in the current orientation, so a wide phone turned to landscape
    // can reach 600dp and count as a tablet. Reading LocalConfiguration makes callers recompose
    // when the configuration changes.
    return configuration.screenWidthDp >= TABLET_MIN_WIDTH_DP
}
