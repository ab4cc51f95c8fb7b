package com.fendebex.home.v4.compose.row

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R as commonsR
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.home.R
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.home.ui.custom.streaks_progress.utils.PracticeStreakHandler
import com.fendebex.home.v4.model.practice.PracticeCalendarRowModel
import com.fendebex.home.v4.model.practice.PracticeStreakSnapshot
import com.fendebex.home.v4.model.practice.toPracticeStreakSnapshot
import com.fendebex.home.v4.utils.LocalHomeColors
import kotlin.ranges.coerceIn

private val StreakHeaderToTrackGap = 20.dp
private val StreakTitleToSubtitleGap = 8.dp
private val StreakTitleIconWidth = 14.dp

/**
 * Streak row for signed-in users: a title with its flame icon, a subtitle, and the
 * weekly streak track. When the model has a see-all action, the whole row is clickable.
 */
@Composable
private fun StreakRowSignedIn(
    model: PracticeCalendarRowModel,
    modifier: Modifier,
    context: Context,
    streak: PracticeTrackingStreak? = null,
    fallbackToFirstUser: Boolean = true,
    todayIndexOverride: Int? = null,
) {
    val colors = LocalHomeColors.current
    // Falls back to the shared streak user only when fallbackToFirstUser is set. Otherwise a
    // missing streak leaves no user and no handler.
    val streakUserObject = streak
        ?: if (fallbackToFirstUser) PracticeTrackingStreak.streakUserObject else null
    // Resolution order is the explicit streak's snapshot, then (only with fallback) the model's
    // streak, then the first user's streak, and finally a placeholder, so the snapshot is never
    // null. With fallback off and no streak, the model's streak is ignored.
    val snapshot = streak?.toPracticeStreakSnapshot()
        ?: (if (fallbackToFirstUser) {
            model.streak ?: streakUserObject?.toPracticeStreakSnapshot()
        } else {
            null
        })
        ?: PracticeStreakSnapshot.placeholder()
    // No streak user means no handler, which leaves the title and subtitle empty and the flame
    // inactive. The snapshot key makes the handler be fetched again whenever the snapshot changes.
    val handler = remember(context, streakUserObject, snapshot) {
        streakUserObject?.let { PracticeStreakHandler.shared.getStreakHandler(context, it) }
    }
    val displaySnapshot = remember(snapshot, todayIndexOverride) {
        // The override is clamped to 0..6 so it indexes one of the seven day labels. For example,
        // 9 becomes 6 and -1 becomes 0.
        todayIndexOverride?.let { snapshot.copy(todayIndex = it.coerceIn(0, 6)) } ?: snapshot
    }
    // With an override this is the same clamped value already written into displaySnapshot, so the
    // track and the snapshot agree.
    val todayIndex = remember(todayIndexOverride, displaySnapshot) {
        todayIndexOverride?.coerceIn(0, 6) ?: displaySnapshot.todayIndex
    }
    // Day labels in a fixed Monday-to-Sunday order, independent of the locale.
    val dayLabels = remember(context) {
        arrayOf(
            context.getString(commonsR.string.GENERAL_DAY_MON),
            context.getString(commonsR.string.GENERAL_DAY_TUE),
            context.getString(commonsR.string.GENERAL_DAY_WED),
            context.getString(commonsR.string.GENERAL_DAY_THU),
            context.getString(commonsR.string.GENERAL_DAY_FRI),
            context.getString(commonsR.string.GENERAL_DAY_SAT),
            context.getString(commonsR.string.GENERAL_DAY_SUN),
        )
    }
    // Title and subtitle come from the streak handler; without a handler they are empty.
    val title = handler?.homeTitle.orEmpty()
    val subtitle = handler?.homeSubtitle.orEmpty()
    // A missing handler counts as an inactive flame.
    val flameActive = handler?.isFlameActive == true
    // Icon and title use the highlight colour while the flame is active, the text colour otherwise.
    val streakAccent = if (flameActive) colors.trackingHighlightColor else colors.sbTextColor
    val streakDividerColor = colors.neutral800
    val onSeeAllClick = model.onSeeAllClick
    // The click goes on the caller's modifier for the whole column, so the header, subtitle and
    // track form one tap target.
    val streakTrackModifier = if (onSeeAllClick != null) {
        modifier.clickable(onClick = onSeeAllClick)
    } else {
        modifier
    }
    Column(
        modifier = streakTrackModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(StreakTitleIconGap),
            verticalAlignment = Alignment.Top,
        ) {
            Box(
                modifier = Modifier
                    .size(width = StreakTitleIconWidth, height = StreakTitleRowHeight),
                contentAlignment = Alignment.TopStart,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_compose_streak_flame),
                    contentDescription = null,
                    modifier = Modifier.size(width = StreakTitleIconWidth, height = StreakTitleIconHeight),
                    tint = streakAccent,
                )
            }
            Text(
                text = title,
                modifier = Modifier.padding(top = StreakTitleTextTopPadding),
                color = streakAccent,
                style = FendebexTypography.titleMedium.copy(platformStyle = streakTextNoFontPadding),
            )
        }
        Spacer(modifier = Modifier.height(StreakTitleToSubtitleGap))
        Text(
            text = subtitle,
            modifier = Modifier.padding(horizontal = 16.dp),
            color = streakDividerColor,
            style = streakSubtitleStyle,
        )
        Spacer(modifier = Modifier.height(StreakHeaderToTrackGap))
        StreakRowTrack(
            displaySnapshot,
            dayLabels,
            todayIndex,
            false,
            true,
            Modifier.fillMaxWidth(),
        )
    }
}
