package com.fendebex.home.v4.compose.row

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fendebex.home.v4.model.practice.PracticeStreakSnapshot

private val StreakLabelToCircleGap = 12.dp
private val StreakFirstDayWidth = 28.dp
private val StreakTrackEndPadding = 8.dp
private val StreakDayContentWidth = 22.dp
private val streakDayLabelStyle = Typography.Display24

// Weekly streak track: a row of seven day labels above the band drawn inside BoxWithConstraints.
@Composable
private fun StreakRowTrack(
    snapshot: PracticeStreakSnapshot,
    dayLabels: Array<String>,
    todayIndex: Int,
    hideToday: Boolean,
    compact: Boolean,
    modifier: Modifier = Modifier,
    labelToCircleGap: Dp = StreakLabelToCircleGap,
) {
    val colors = rememberStreakTrackColors(hideToday)
    val density = LocalDensity.current
    val smallestScreenWidthDp = LocalConfiguration.current.smallestScreenWidthDp
    val trackHeight = 26.dp
    val innerGap = 2.dp
    val stepGap = if (smallestScreenWidthDp >= 600) 3.dp else 4.dp

    val dayPracticed = snapshot.dayPracticed
    val streakGoal = snapshot.streakGoal
    val weeklyGoalAchieved = snapshot.isWeeklyGoalAchieved
    // Day on which the weekly goal was reached, or the last practiced day if fewer than the goal.
    val goalDay = remember(dayPracticed, streakGoal, weeklyGoalAchieved) {
        if (snapshot.isWeeklyGoalAchieved) {
            val practiced = snapshot.dayPracticed
            // Clamping to 1..7 keeps goal - 1 a valid index, so a goal of 0 counts as 1 and
            // anything above 7 as 7.
            val goal = snapshot.streakGoal.coerceIn(1, 7)
            // Indices past the end of dayPracticed count as not practiced. The list is in
            // ascending order, so practicedDays[goal - 1] is the day of the goal-th practice:
            // practiced 0, 2, 3, 5 with goal 3 gives day 3.
            val practicedDays = (0..6).filter { practiced.getOrElse(it) { false } }
            when {
                practicedDays.size >= goal -> practicedDays[goal - 1]
                practicedDays.isNotEmpty() -> practicedDays.last()
                else -> null
            }
        } else {
            // A week without the goal reached, or with no practiced days, marks no goal day.
            null
        }
    }

    Column(modifier = modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = StreakTrackEndPadding),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // dayLabels needs at least seven entries, or indexing throws.
            for (index in 0 until 7) {
                // The first slot has a fixed width and the other six share the rest equally.
                // CenterEnd puts each label at the right edge of its slot.
                Box(
                    modifier = if (index == 0) Modifier.width(StreakFirstDayWidth) else Modifier.weight(1f),
                    contentAlignment = Alignment.CenterEnd,
                ) {
                    // A todayIndex outside 0..6 highlights no day.
                    val isToday = !hideToday && todayIndex >= 0 && todayIndex < 7 && index == todayIndex
                    Box(
                        modifier = Modifier.width(StreakDayContentWidth),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = dayLabels[index],
                            modifier = Modifier.wrapContentWidth(unbounded = true),
                            color = if (isToday) colors.labelToday else colors.labelDefault,
                            textAlign = TextAlign.Center,
                            softWrap = false,
                            maxLines = 1,
                            style = streakDayLabelStyle,
                        )
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(labelToCircleGap))
        // The end padding matches the label row so the band lines up under the labels.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(trackHeight)
                .padding(end = StreakTrackEndPadding),
        ) {
            StreakTrackBand(
                density,
                hideToday,
                snapshot,
                goalDay,
                colors,
                trackHeight,
                innerGap,
                compact,
                stepGap,
            )
        }
    }
}
