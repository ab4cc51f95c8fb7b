package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.R
import com.fendebex.fonts.R as FontsR
import com.fendebex.pulse.R as PulseR

// Layout constants for the month header and the locked-month header image.
private val MONTH_HEADER_TOP_PADDING = 10.dp
private val MONTH_HEADER_LEFT_PADDING = 16.dp
private val MONTH_HEADER_META_SPACING = 0.dp
/**
 * With zero column spacing, this top padding is the only gap between title and stats lines.
 */
private val PRACTICE_SESSIONS_TOP_MARGIN = 4.dp
private val LOCKED_MONTH_IMAGE_HEIGHT = 90.dp
private val LOCKED_MONTH_IMAGE_WIDTH = 183.dp
private val MONTH_TITLE_SIZE = 23.sp
private val MONTH_META_SIZE = 14.sp
private val MONTH_HEADER_ESTIMATED_HEIGHT = 90.dp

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
    // A locked month renders only the placeholder image and returns, so no name, session count or
    // practice time is composed for it.
    if (locked) {
        BlurredMonthHeaderImage(
            horizontalPadding = horizontalPadding
        )
        return
    }

    val context = LocalContext.current
    val practiceTimeString = formatSecondsToHoursString(context, totalSeconds)

    // Text starts 16 dp further in than the locked image; with horizontalPadding 8 dp the text
    // begins at 24 dp and the image at 8 dp.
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
        Text(
            text = stringResource(R.string.PRACTICE_STATS_ALL_SESSIONS) + ": $sessionCount",
            color = textColor,
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = MONTH_META_SIZE,
                fontFamily = FontFamily(Font(FontsR.font.inter_regular, FontWeight.Normal))
            ),
            modifier = Modifier.padding(top = PRACTICE_SESSIONS_TOP_MARGIN)
        )
        Text(
            text = stringResource(R.string.WIDGET_PRACTICE_TIME_TITLE) + ": $practiceTimeString",
            color = textColor,
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = MONTH_META_SIZE,
                fontFamily = FontFamily(Font(FontsR.font.inter_regular, FontWeight.Normal))
            )
        )
    }
}

@Composable
private fun BlurredMonthHeaderImage(
    horizontalPadding: Dp,
) {
    // The fixed 90 dp box matches the image height, so a locked header takes a fixed height, with
    // the image vertically centred at the start.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(MONTH_HEADER_ESTIMATED_HEIGHT),
        contentAlignment = Alignment.CenterStart
    ) {
        // requiredSize forces 183x90 dp even against tighter parent constraints, and FillBounds
        // stretches the drawable to exactly that box, ignoring its aspect ratio; a null
        // description leaves it out of accessibility.
        Image(
            painter = painterResource(id = PulseR.drawable.img_tracking_calendar_blur_month),
            contentDescription = null,
            modifier = Modifier.padding(start = horizontalPadding).requiredSize(width = LOCKED_MONTH_IMAGE_WIDTH, height = LOCKED_MONTH_IMAGE_HEIGHT),
            contentScale = ContentScale.FillBounds
        )
    }
}
