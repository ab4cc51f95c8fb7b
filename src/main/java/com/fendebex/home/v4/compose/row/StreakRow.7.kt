package com.fendebex.home.v4.compose.row

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.fendebex.home.v4.model.practice.PracticeStreakSnapshot

// Connects consecutive practiced days, plus a line from yesterday towards today while the streak is still active.
private fun DrawScope.drawDailyStreakLines(
    state: PracticeStreakSnapshot,
    cy: Float,
    r: Float,
    strokePx: Float,
    dp3: Float,
    centerX: (Int) -> Float,
    color: Color,
) {
    val dayPracticed = state.dayPracticed
    val todayIndex = state.todayIndex

    for (i in 0 until 7) {
        // Missing entries count as not practiced, so a short list draws no lines for them.
        val dot = dayPracticed.getOrElse(i) { false }
        val prev = if (i > 0) dayPracticed.getOrElse(i - 1) { false } else false
        if (dot && prev) {
            val x0 = centerX(i - 1)
            val x1 = centerX(i)
            val start = x0 + 0.75f * r + dp3
            val end = x1 - 0.75f * r
            drawLine(color, Offset(start, cy), Offset(end, cy), strokePx, StrokeCap.Round)
        }
    }

    val todayDot = dayPracticed.getOrElse(todayIndex) { false }
    if (state.isPracticeStreakActive && !todayDot && todayIndex > 0) {
        val prev = todayIndex - 1
        if (dayPracticed.getOrElse(prev) { false }) {
            val x0 = centerX(prev)
            val x1 = centerX(todayIndex)
            val start = x0 + 0.75f * r + dp3
            // Stops at the full radius because today's dot is unpracticed.
            val end = x1 - r
            drawLine(color, Offset(start, cy), Offset(end, cy), strokePx, StrokeCap.Round)
        }
    }
}

// Draws the weekly goal line up to today, leaving gaps around missed days after the goal was reached.
private fun DrawScope.drawWeeklyStreakLines(
    state: PracticeStreakSnapshot,
    cy: Float,
    r: Float,
    strokePx: Float,
    dp3: Float,
    goalCompletionDayIndex: Int?,
    centerX: (Int) -> Float,
    color: Color,
) {
    if (!state.isWeeklyGoalAchieved || goalCompletionDayIndex == null) return

    val dayPracticed = state.dayPracticed
    val todayIndexClamped = state.todayIndex.coerceIn(0, 6)
    val firstCheckpoint = centerX(0) - r
    // Ends just past today's dot when practiced, else at its left edge, never left of the first
    // checkpoint.
    val rightBound = maxOf(
        firstCheckpoint,
        if (dayPracticed.getOrElse(todayIndexClamped) { false }) centerX(todayIndexClamped) + 0.75f * r else centerX(todayIndexClamped) - r
    )
    val strokeRad = 0.75f * r + dp3
    val gapPadding = 0.5f * strokePx
    // Starting half a stroke in keeps the round cap from reaching past the first checkpoint.
    val currentWeekLeftBound = firstCheckpoint.coerceAtLeast(firstCheckpoint + gapPadding)
    // Each missed day after the goal day, up to today, becomes a gap of 2 * strokeRad around its
    // dot; with r = 10 and dp3 = 3 that is 21 px.
    val blockedRanges = (0..6)
        .filter { day ->
            day > goalCompletionDayIndex && day <= todayIndexClamped && !dayPracticed.getOrElse(day) { false }
        }
        .map { day ->
            val x = centerX(day)
            val gapStart = x - strokeRad
            val gapEnd = x + strokeRad
            gapStart to gapEnd
        }
        .sortedBy { it.first }
    // When today is an unpracticed day 0, the connected line starts at the checkpoint instead of
    // the dot centre.
    val blockedRangesStartingToday = (state.todayIndex == 0 && !dayPracticed.getOrElse(0) { false })
    var cursorX = if (state.isPreviousWeekConnected) {
        if (blockedRangesStartingToday) firstCheckpoint else centerX(0)
    } else {
        currentWeekLeftBound
    }

    for ((gapStartRaw, gapEndRaw) in blockedRanges) {
        // Clamping confines each gap to the drawable span; a gap wholly outside collapses to zero
        // width and is skipped below.
        val gapStart = gapStartRaw.coerceIn(firstCheckpoint, rightBound)
        val gapEnd = gapEndRaw.coerceIn(firstCheckpoint, rightBound)
        if (gapStart >= gapEnd) continue
        if (cursorX < gapStart) {
            drawLine(color, Offset(cursorX, cy), Offset(gapStart, cy), strokePx, StrokeCap.Round)
        }
        // maxOf keeps the cursor from moving left when sorted gaps overlap.
        cursorX = maxOf(cursorX, gapEnd)
        // Nothing remains to draw once the cursor reaches the right bound.
        if (cursorX >= rightBound) return
    }

    if (cursorX < rightBound) {
        drawLine(color, Offset(cursorX, cy), Offset(rightBound, cy), strokePx, StrokeCap.Round)
    }
}

// Covers the track segment of each missed day before today that lies within the goal completion range.
private fun DrawScope.drawWeeklyStreakMissedDayOverlays(
    state: PracticeStreakSnapshot,
    cy: Float,
    r: Float,
    strokePx: Float,
    dp3: Float,
    goalCompletionDayIndex: Int?,
    centerX: (Int) -> Float,
    trackEndX: Float,
    color: Color,
) {
    if (!state.isWeeklyGoalAchieved || goalCompletionDayIndex == null) return
    val dayPracticed = state.dayPracticed
    val todayIndex = state.todayIndex
    if (todayIndex !in 0..6) return
    val firstCheckpoint = centerX(0) - r
    val strokeRad = 0.75f * r + dp3
    val baseGap = 0.5f * strokePx
    val firstDotGapRight = centerX(0) - r + baseGap
    for (day in 0..6) {
        // Only missed days before today and no later than the goal completion day are covered.
        if (!dayPracticed.getOrElse(day) { false } && day < todayIndex && day <= goalCompletionDayIndex) {
            val left = if (day == 0) {
                firstCheckpoint.coerceAtLeast(firstDotGapRight)
            } else {
                val prevDone = dayPracticed.getOrElse(day - 1) { false }
                // Starts at a practiced neighbour's rim, otherwise halfway between dots.
                if (prevDone) centerX(day - 1) + strokeRad
                else (centerX(day - 1) + centerX(day)) / 2f
            }
            val right = if (day == 6) {
                trackEndX
            } else {
                val nextDone = dayPracticed.getOrElse(day + 1) { false }
                if (nextDone) centerX(day + 1) - strokeRad
                else (centerX(day) + centerX(day + 1)) / 2f
            }
            if (left >= right) continue
            drawLine(color, Offset(left, cy), Offset(right, cy), strokePx, StrokeCap.Round)
        }
    }
}
