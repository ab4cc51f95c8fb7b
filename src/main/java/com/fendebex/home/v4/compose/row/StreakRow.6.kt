package com.fendebex.home.v4.compose.row

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fendebex.home.v4.model.practice.PracticeStreakSnapshot

private val StreakFirstDayWidth = with(FendebexStreakTuning) { RowFirstDayWidth.spineSpaceWidth }

@Composable
private fun BoxWithConstraintsScope.streakRowTrackContent(
  density: Density,
  noTrack: Boolean,
  snapshot: PracticeStreakSnapshot,
  dayIndex: Int?,
  colors: StreakTrackColors,
  gap: Dp,
  lineWidth: Dp,
  highlight: Boolean,
  orbSize: Dp
) {
  val widthPx = with(density) { maxWidth.toPx() }
  val heightPx = with(density) { maxHeight.toPx() }
  val halfGapPx = with(density) { (gap / 2).toPx() }
  val centerY = heightPx / 2f
  val lineWidthPx = with(density) { lineWidth.toPx() }
  val markSize = 3.dp
  val markSizePx = with(density) { markSize.toPx() }
  // Example: a 300px row with a 48px first day gives (300 − 48) / 6 = 42px per later day. A row
  // narrower than the first day gets 0 spacing, never negative.
  val firstDayWidthPx = with(density) { StreakFirstDayWidth.toPx() }
  // The first day has a fixed width; the remaining six days share the rest equally.
  val weekdaySpacingPx = ((widthPx - firstDayWidthPx) / 6f).coerceAtLeast(0f)
  val lineModifier = if (noTrack || snapshot.isDailyMode) {
    Modifier
  } else {
    // drawContent runs first so the missed-day overlays paint above the Canvas lines and the orbs.
    // They appear only in weekly mode with a track.
    Modifier.drawWithContent {
      drawContent()
      drawWeeklyStreakMissedDayOverlays(
        snapshot,
        centerY,
        halfGapPx,
        lineWidthPx,
        markSizePx,
        dayIndex,
        { index -> streakRowTrackCenterX(firstDayWidthPx, halfGapPx, weekdaySpacingPx, index) },
        widthPx,
        colors.foreground
      )
    }
  }
  Box(
    modifier = Modifier
      .fillMaxSize()
      .then(lineModifier),
    contentAlignment = Alignment.TopStart
  ) {
    if (!noTrack) {
      Canvas(modifier = Modifier.matchParentSize()) {
        var firstOrbCenterX = streakRowTrackCenterX(firstDayWidthPx, halfGapPx, weekdaySpacingPx, 0)
        // When today is the first day and has no practice, the previous-week connector stops half
        // a gap earlier. An empty dayPracticed counts as not practiced.
        if (snapshot.todayIndex == 0 && !snapshot.dayPracticed.getOrElse(0) { false }) {
          firstOrbCenterX -= halfGapPx
        }
        // In daily mode the connector from the left edge is drawn before the daily lines, so those
        // lines paint over it.
        if (snapshot.isPreviousWeekConnected && snapshot.isDailyMode) {
          val startX = 0f
          val endX = firstOrbCenterX
          drawLine(
            color = colors.foreground,
            start = Offset(startX, centerY),
            end = Offset(endX, centerY),
            strokeWidth = lineWidthPx,
            cap = StrokeCap.Round
          )
        }
        if (snapshot.isDailyMode) {
          drawDailyStreakLines(
            snapshot,
            centerY,
            halfGapPx,
            lineWidthPx,
            markSizePx,
            { index -> streakRowTrackCenterX(firstDayWidthPx, halfGapPx, weekdaySpacingPx, index) },
            colors.foreground
          )
        } else {
          if (snapshot.isPreviousWeekConnected) {
            val startX = 0f
            val endX = firstOrbCenterX
            drawLine(
              color = colors.foreground,
              start = Offset(startX, centerY),
              end = Offset(endX, centerY),
              strokeWidth = lineWidthPx,
              cap = StrokeCap.Round
            )
          }
          drawWeeklyStreakLines(
            snapshot,
            centerY,
            halfGapPx,
            lineWidthPx,
            markSizePx,
            dayIndex,
            { index -> streakRowTrackCenterX(firstDayWidthPx, halfGapPx, weekdaySpacingPx, index) },
            colors.foreground
          )
        }
      }
    }
    Row(
      modifier = Modifier.fillMaxSize(),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically
    ) {
      // The seven slots mirror the track maths: slot 0 takes the fixed first-day width and the
      // other six split the rest evenly. The orbs therefore sit where streakRowTrackCenterX places
      // the line ends.
      repeat(7) { i ->
        Box(
          modifier = if (i == 0) {
            Modifier.width(StreakFirstDayWidth)
          } else {
            Modifier.weight(1f)
          },
          contentAlignment = Alignment.CenterEnd
        ) {
          StreakDayOrb(
            i,
            snapshot,
            noTrack,
            highlight,
            gap,
            orbSize,
            colors
          )
        }
      }
    }
  }
}
