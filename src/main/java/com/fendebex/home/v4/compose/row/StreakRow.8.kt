package com.fendebex.home.v4.compose.row

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.matchParentSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fendebex.home.R
import com.fendebex.home.v4.model.practice.PracticeStreakSnapshot
import com.fendebex.home.v4.utils.LocalHomeColors
import com.fendebex.home.v4.utils.streakCardShape

@Composable
private fun StreakDayOrb(
    dayIndex: Int,
    snapshot: PracticeStreakSnapshot,
    isPassed: Boolean,
    isCompleted: Boolean,
    orbSize: Dp,
    strokeWidth: Dp,
    colors: StreakTrackColors
) {
    // Indexes outside dayPracticed read as not practiced, so they fall through to the past, today
    // or future branches instead of throwing.
    val day = snapshot.dayPracticed.getOrElse(dayIndex) { false }
    when {
        // The passed state takes precedence over the practiced state for the same day.
        isPassed -> {
            // Day already marked as passed
            Box(
                Modifier
                    .size(orbSize)
                    .clip(CircleShape)
                    .background(colors.passed)
            )
        }
        day -> {
            Box(
                Modifier
                    .size(orbSize),
                contentAlignment = Alignment.Center
            ) {
                // The white backing is drawn first so the icon, the later child in the Box, sits
                // on top of it.
                if (isCompleted) {
                    Box(
                        Modifier
                            .size(StreakCompletedBackingDiameter)
                            .clip(CircleShape)
                            .background(Color.White)
                    )
                    Image(
                        painter = painterResource(R.drawable.ic_compose_streak_completed_day),
                        contentDescription = null,
                        modifier = Modifier.size(orbSize)
                    )
                } else {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .clip(CircleShape)
                            .background(colors.foreground)
                    )
                }
            }
        }
        // Past day that wasn't practiced
        dayIndex < snapshot.todayIndex -> {
            Box(
                Modifier
                    .size(orbSize)
                    .clip(CircleShape)
                    .background(colors.passed)
            )
        }
        else -> {
            // Today (and any future placeholder)
            val borderColor = if (dayIndex == snapshot.todayIndex) {
                // Only the day equal to todayIndex gets the today border, and later days get the
                // future border.
                colors.borderToday
            } else {
                colors.borderFuture
            }
            Box(
                Modifier.size(orbSize),
                contentAlignment = Alignment.Center
            ) {
                Canvas(
                    Modifier
                        .matchParentSize()
                ) {
                    // The stroke is centred on its radius, so the ring is drawn half a stroke in
                    // from the edge to stay inside the canvas.
                    val ringStroke = 2.dp.toPx()
                    val radius = size.minDimension / 2f
                    // The inner fill radius is radius minus strokeWidth, clamped at zero so a
                    // stroke wider than the orb draws nothing. For example, a 24dp orb with 4dp
                    // strokeWidth gives an 8dp fill inside a ring whose inner edge is at 10dp.
                    val inset = strokeWidth.toPx()
                    // Outer ring
                    drawCircle(
                        color = borderColor,
                        radius = radius - ringStroke / 2f,
                        style = Stroke(width = ringStroke)
                    )
                    // Inner fill
                    drawCircle(
                        color = colors.innerFill,
                        radius = (radius - inset).coerceAtLeast(0f)
                    )
                }
            }
        }
    }
}

/** Loading placeholder for the streak row card. */
@Composable
private fun StreakRowLoadingShimmer(modifier: Modifier = Modifier) {
    val c = LocalHomeColors.current
    StreakCardSkeletonShimmer(
        shape = streakCardShape,
        color = c.neutral200,
        modifier = modifier,
    )
}

/** Loading placeholder for the practice calendar row. */
@Composable
fun PracticeCalendarRowLoadingShimmer(
    cardShape: RoundedCornerShape,
    color: Color,
    modifier: Modifier = Modifier,
) {
    StreakCardSkeletonShimmer(cardShape, color, modifier)
}
