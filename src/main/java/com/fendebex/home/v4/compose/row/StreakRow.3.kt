package com.fendebex.home.v4.compose.row

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.util.ContextUtils
import com.fendebex.home.v4.model.practice.PracticeStreakSnapshot
import com.fendebex.home.v4.utils.LocalHomeColors

private val StreakTitleIconWidth = 14.dp
private val StreakTitleIconHeight = 16.dp
private val StreakTitleToSubtitleGap = 8.dp
private val StreakHeaderToTrackGap = 20.dp

private val StreakTitleRowHeight = 16.dp
private val StreakTitleTextTopPadding = 3.dp

/**
 * Turning off Android's extra font padding means the dp constants below alone set the vertical
 * spacing.
 */
private val streakTextNoFontPadding = PlatformTextStyle(includeFontPadding = false)
private val StreakTitleIconGap = 6.dp

private val streakSubtitleStyle = FendebexTypography.bodyRegular.copy(platformStyle = streakTextNoFontPadding)

// Faded placeholder streak track, covered by a tinted overlay with a register button.
@Composable
private fun StreakRowGuest(
    modifier: Modifier,
    context: Context
) {
    val colors = LocalHomeColors.current
    // Small-width devices get the short label so the text fits between the 40dp side paddings.
    val signUpLabel = if (ContextUtils.isSmallWidthDevice(context)) {
        context.getString(R.string.HOME_REGISTER_SHORT)
    } else {
        context.getString(R.string.HOME_STREAK_MENU_REGISTER_OPTION)
    }
    // Keyed on context, so the labels are read again only when the context changes. Order runs
    // Monday to Sunday.
    val weekdayLabels = remember(context) {
        arrayOf(
            context.getString(R.string.GENERAL_DAY_MON),
            context.getString(R.string.GENERAL_DAY_TUE),
            context.getString(R.string.GENERAL_DAY_WED),
            context.getString(R.string.GENERAL_DAY_THU),
            context.getString(R.string.GENERAL_DAY_FRI),
            context.getString(R.string.GENERAL_DAY_SAT),
            context.getString(R.string.GENERAL_DAY_SUN),
        )
    }
    // Built once and reused across recompositions.
    val placeholderSnapshot = remember { PracticeStreakSnapshot.placeholder() }

    Box(modifier = modifier.fillMaxWidth()) {
        // One graphics layer fades the whole column to 25% as a unit, so overlapping children
        // don't darken each other. The overlay and button sit outside it and keep full opacity.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .graphicsLayer { alpha = 0.25f },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(StreakTitleIconGap),
                verticalAlignment = Alignment.Top
            ) {
                // This slot is as tall as the title row (16dp), so the icon's top edge lines up
                // with the row's top edge.
                Box(
                    modifier = Modifier.size(
                        width = StreakTitleIconWidth,
                        height = StreakTitleRowHeight
                    ),
                    contentAlignment = Alignment.TopStart
                ) {
                    Icon(
                        painter = painterResource(com.fendebex.home.R.drawable.ic_compose_streak_flame),
                        contentDescription = null,
                        modifier = Modifier.size(
                            width = StreakTitleIconWidth,
                            height = StreakTitleIconHeight
                        ),
                        tint = colors.sbTextColor
                    )
                }
                // With font padding off and top alignment, this 3dp shift lowers the text to sit
                // against the flame icon.
                Text(
                    text = context.getString(R.string.HOME_STREAK_MENU_NOUSER_TITLE),
                    modifier = Modifier.padding(top = StreakTitleTextTopPadding),
                    color = colors.sbTextColor,
                    style = FendebexTypography.titleMedium.copy(platformStyle = streakTextNoFontPadding)
                )
            }

            Spacer(Modifier.height(StreakTitleToSubtitleGap))

            Text(
                text = context.getString(R.string.PRACTICE_TRACKING_STREAK_NOT_STARTED_SUBTITLE),
                modifier = Modifier.padding(horizontal = 16.dp),
                color = colors.neutral800,
                style = streakSubtitleStyle
            )

            Spacer(Modifier.height(StreakHeaderToTrackGap))

            // Arguments are positional, so their order must follow StreakRowTrack's parameter
            // list. The placeholder snapshot gives the faded track the same layout as a real one.
            StreakRowTrack(
                placeholderSnapshot,
                weekdayLabels,
                -1,
                true,
                false,
                Modifier.fillMaxWidth()
            )
        }

        // matchParentSize takes the size the column gives the Box without changing it. Being
        // declared after the column, this tint draws over the faded content.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(colors.bgHomeStreakLock)
        )

        // Declared last so it draws above the tint overlay.
        Button(
            onClick = { openLoginOrRegisterActivity(context) },
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 40.dp),
            shape = RoundedCornerShape(28.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = androidx.compose.ui.graphics.Color(
                    ContextCompat.getColor(
                        context,
                        R.color.trackingHighlightColorDark
                    )
                ),
                contentColor = androidx.compose.ui.graphics.Color(
                    ContextCompat.getColor(
                        context,
                        R.color.SBWhite
                    )
                )
            )
        ) {
            Text(
                text = signUpLabel,
                style = FendebexTypography.bodySemiBold.copy(platformStyle = streakTextNoFontPadding)
            )
        }
    }
}
