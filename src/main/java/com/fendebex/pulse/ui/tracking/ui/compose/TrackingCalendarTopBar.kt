/*
 * Builds a calendar screen header: a small scrollable top app bar with a close action, stacked
 * above a row of weekday labels, all on one background colour. TrackingCalendarTopBar resolves
 * theme colours and picks a scroll behaviour. It passes a day count and padding, chosen by device
 * type, to the private label row. The row repeats the seven label ids for a fourteen-column layout
 * and gives every label equal width. Two previews render the bar at 375 dp width on a light and a
 * dark container.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.home.v4.utils.isTablet
import com.fendebex.home.v4.utils.responsiveValue
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

/**
 * Order runs Monday to Sunday, and the label row keeps this order, so the first column is always
 * Monday, including the second week in the fourteen-column case.
 */
private val DAY_LABEL_STRING_IDS = listOf(
    R.string.GENERAL_DAY_MON,
    R.string.GENERAL_DAY_TUE,
    R.string.GENERAL_DAY_WED,
    R.string.GENERAL_DAY_THU,
    R.string.GENERAL_DAY_FRI,
    R.string.GENERAL_DAY_SAT,
    R.string.GENERAL_DAY_SUN
)

/**
 * Declared at file level, so it is built once and every label shares the same family object.
 */
private val trackingCalendarDayLabelFontFamily = FontFamily(
    Font(com.fendebex.fonts.R.font.inter_regular, FontWeight.Normal)
)

@Composable
fun TrackingCalendarTopBar(
    onBack: () -> Unit,
    containerColor: Color,
    behavior: TopAppBarScrollBehavior? = null,
) {
    // Used as the title colour below, not for any icon.
    val iconTint = getThemeColor(attr = R.attr.neutral900)
    val dayLabelColor = getThemeColor(attr = R.attr.neutral800)
    // Container and scrolled container share one colour, so the bar does not change shade when
    // content scrolls under it and stays flush with the Column background behind the day row.
    val topBarColors = FendebexTopAppBarDefaults.colors(
        containerColor = containerColor,
        scrolledContainerColor = containerColor,
        titleColor = iconTint,
        navigationIconColor = getThemeColor(attr = R.attr.neutral800),
    )
    // Without a caller-supplied behaviour, falls back to a pinned behaviour, so the bar stays in
    // place rather than collapsing on scroll.
    val scrollBehavior = behavior ?: TopAppBarDefaults.pinnedScrollBehavior()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(containerColor),
    ) {
        FendebexScrollableTopAppBar(
            title = stringResource(id = R.string.PRACTICE_CALENDAR_TITLE),
            variant = FendebexTopAppBarVariant.Small,
            colors = topBarColors,
            scrollBehavior = scrollBehavior,
            navigationType = FendebexTopAppBarNavigationType.Close,
            onNavigationClick = onBack,
        )
        // Tablets get fourteen columns and phones seven. Padding works out to 5 + 2 = 7 dp on
        // phones and 32 + 2 = 34 dp on tablets, applied to each side.
        TrackingCalendarDayLabelsRow(
            dayLabelColor = dayLabelColor,
            dayCount = if (isTablet()) 14 else 7,
            horizontalPadding = responsiveValue(phone = 5.dp, tablet = 32.dp) + 2.dp,
        )
    }
}

/**
 * Day-of-week header row. When [dayCount] is 14, two weeks are rendered in
 * a single row (two repeats of the weekday labels).
 */
@Composable
private fun TrackingCalendarDayLabelsRow(
    dayLabelColor: Color,
    dayCount: Int = 7,
    horizontalPadding: Dp = 6.dp,
) {
    // Only exactly 14 doubles the list; any other count, such as 10 or 21, still yields the seven
    // single-week labels.
    val labels = if (dayCount == 14) DAY_LABEL_STRING_IDS + DAY_LABEL_STRING_IDS else DAY_LABEL_STRING_IDS
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = horizontalPadding,
                end = horizontalPadding,
                top = 10.dp,
                bottom = 4.dp,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Equal weights split the free width evenly. For example, a 375 dp row with 7 dp padding
        // per side leaves 361 dp, about 51.6 dp per label across seven columns.
        labels.forEach { dayStringId ->
            Text(
                text = stringResource(id = dayStringId),
                modifier = Modifier.weight(1f),
                color = dayLabelColor,
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = trackingCalendarDayLabelFontFamily,
                ),
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Preview(name = "TrackingCalendarTopBar — Light", showBackground = true, widthDp = 375)
@Composable
private fun PreviewTrackingCalendarTopBarLight() {
    MaterialTheme {
        TrackingCalendarTopBar(
            onBack = {},
            containerColor = Color.White,
        )
    }
}

/**
 * Only the container colour differs from the light preview; label and title colours still come
 * from the theme attributes.
 */
@Preview(name = "TrackingCalendarTopBar — Dark", showBackground = true, widthDp = 375)
@Composable
private fun PreviewTrackingCalendarTopBarDark() {
    MaterialTheme {
        TrackingCalendarTopBar(
            onBack = {},
            containerColor = Color(0xFF16181B),
        )
    }
}
