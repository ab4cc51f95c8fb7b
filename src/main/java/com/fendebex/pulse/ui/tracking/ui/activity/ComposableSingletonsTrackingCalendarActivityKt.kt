/*
 * Holds two composable lambdas that each take PaddingValues and draw the tracking calendar. The
 * first builds fourteen month items, keeps the final three, resolves theme colors and passes them
 * with fixed padding and height constants to TrackingCalendarContent; the second hands the padding
 * to TrackingCalendarContentWrapper. Because they are fields of one object, each lambda is created
 * once and shared by every caller.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.fendebex.commons.R
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.tracking.ui.compose.TrackingCalendarContent
import com.fendebex.pulse.ui.tracking.ui.compose.buildCalendarMonthItems

@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletonsTrackingCalendarActivityKt {
    /**
     * Exposed as a plain static field instead of through a getter; theme colors are looked up each
     * time the lambda runs.
     */
    @JvmField
    val lambda521549177: @Composable (PaddingValues) -> Unit =
        { paddingValues ->
            // Preview shows the last three of the generated months
            val previewMonthItems = buildCalendarMonthItems(monthCount = 14).takeLast(3)
            val multiplierSliderColor = getThemeColor(R.attr.trackingHighlightColor)
            val multiplierSliderBackgroundColor = getThemeColor(R.attr.neutral600)
            val multiplierSliderThumbColor = Color.Transparent
            val bpmModeDayBackgroundColor = getThemeColor(R.attr.neutral900)
            val bpmModeTextColor = getThemeColor(R.attr.neutral900)
            val bpmModeDisabledTextColor = getThemeColor(R.attr.neutral800)
            TrackingCalendarContent(
                paddingValues = paddingValues,
                monthItems = previewMonthItems,
                horizontalPadding = PREVIEW_HORIZONTAL_PADDING,
                calendarBottomInset = PREVIEW_VERTICAL_PADDING,
                bottomActionsContentHeight = BOTTOM_ACTIONS_CONTENT_HEIGHT,
                multiplierSliderColor = multiplierSliderColor,
                multiplierSliderBackgroundColor = multiplierSliderBackgroundColor,
                multiplierSliderThumbColor = multiplierSliderThumbColor,
                bpmModeDayBackgroundColor = bpmModeDayBackgroundColor,
                bpmModeTextColor = bpmModeTextColor,
                bpmModeDisabledTextColor = bpmModeDisabledTextColor
            )
        }

    /**
     * Passes only the padding; the wrapper decides everything else.
     */
    @JvmField
    val lambda1986682027: @Composable (PaddingValues) -> Unit =
        { paddingValues -> TrackingCalendarContentWrapper(paddingValues) }
}
