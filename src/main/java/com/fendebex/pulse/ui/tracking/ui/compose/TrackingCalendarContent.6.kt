package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import com.fendebex.pulse.ui.tracking.model.CalendarDateState
import com.fendebex.pulse.ui.tracking.util.PracticeTrackingSessionData
import kotlin.math.roundToInt

// Draws one calendar day: its circle, connector lines, streak label and anchored menu.
@Composable
private fun DateCell(
    state: CalendarDateState,
    sessionList: List<PracticeTrackingSessionData>,
    isMenuOpen: Boolean,
    onOpenMenu: () -> Unit,
    onCloseMenu: () -> Unit,
    onAddNote: (String) -> Unit,
    onToggleDailyGoal: (Boolean) -> Unit,
    extendsLeft: Boolean,
    extendsRight: Boolean,
    connectorInset: Dp,
    accentColor: Color,
    practiceBackground: Color,
    failedLease: Color,
    todayContainer: Color,
    dateTextColor: Color,
    todayTextColor: Color
) {
    // Blurred cells skip the circle, lines, label and menu. A blurred slot with no day still takes
    // the full row height so the grid rows stay aligned.
    if (state.isBlurred) {
        if (state.dayOfMonth == null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(DATE_ROW_CONTENT_HEIGHT)
            )
        } else {
            BlurredDateCellImage(state)
        }
        return
    }

    val cellContentSize = CELL_SIZE
    // Both positions stay null until this cell's menu has been opened and laid out at least once.
    val cellAnchorOffsetState = remember { mutableStateOf<IntOffset?>(null) }
    val cellCenterOffsetState = remember { mutableStateOf<IntOffset?>(null) }
    // Offset of the circle center relative to the cell's window position.
    val anchoredMenuOffsetPx = run {
        val anchorOffset = cellAnchorOffsetState.value
        val centerOffset = cellCenterOffsetState.value
        // No offset is produced until both the cell position and the circle centre are known.
        if (anchorOffset == null || centerOffset == null) {
            null
        } else {
            IntOffset(
                x = centerOffset.x - anchorOffset.x,
                y = centerOffset.y - anchorOffset.y
            )
        }
    }
    // Practiced takes priority over today, so a practiced today uses the accent colour. A cell
    // with no day paints nothing.
    val circleColor = when {
        state.dayOfMonth == null -> Color.Transparent
        state.practiced -> accentColor
        state.isToday -> todayContainer
        else -> practiceBackground
    }
    val cellModifier = Modifier
        .fillMaxWidth()
        .then(
            if (state.dayOfMonth != null && !state.isBlurred) {
                // Only real days open the menu. Padding slots ignore taps.
                Modifier.clickable(onClick = onOpenMenu)
            } else {
                Modifier
            }
        )
        .then(
            if (isMenuOpen) {
                // The window position is tracked only while the menu is open, so closed cells do
                // not write state on every layout pass.
                Modifier.onGloballyPositioned { coordinates ->
                    val anchorPositionPx = coordinates.positionInWindow()
                    cellAnchorOffsetState.value = IntOffset(
                        x = anchorPositionPx.x.roundToInt(),
                        y = anchorPositionPx.y.roundToInt()
                    )
                }
            } else {
                Modifier
            }
        )

    Column(
        modifier = cellModifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.height(EMPTY_DAY_LABEL_HEIGHT),
            contentAlignment = Alignment.Center
        ) {
            if (state.dayOfMonth != null) {
                Text(
                    text = state.dayOfMonth.toString(),
                    color = if (state.isToday) todayTextColor else dateTextColor,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontSize = DAY_LABEL_SIZE,
                        fontFamily = FontFamily(
                            Font(com.fendebex.fonts.R.font.inter_semibold, FontWeight.SemiBold)
                        )
                    )
                )
            }
        }

        if (state.dayOfMonth != null) {
            Box(
                modifier = Modifier
                    .padding(top = CIRCLE_TOP_PADDING)
                    .fillMaxWidth()
                    .height(cellContentSize),
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .then(
                            if (isMenuOpen) {
                                // This stores the centre of the circle box in window pixels. For
                                // example, a box at x=100 with width 40 gives x=120.
                                Modifier.onGloballyPositioned { coordinates ->
                                    val cellPositionPx = coordinates.positionInWindow()
                                    cellCenterOffsetState.value = IntOffset(
                                        x = (
                                            cellPositionPx.x +
                                                coordinates.size.width / 2f
                                            ).roundToInt(),
                                        y = (
                                            cellPositionPx.y +
                                                coordinates.size.height / 2f
                                            ).roundToInt()
                                    )
                                }
                            } else {
                                Modifier
                            }
                        )
                )
                Canvas(modifier = Modifier.matchParentSize()) {
                    val strokeWidthPx = CIRCLE_STROKE_WIDTH.toPx()
                    val centerY = size.height / 2f
                    val linePadPx = connectorInset.toPx()
                    // The radius is half of CELL_SIZE, which is also the box height, so the circle
                    // spans the full height of the box.
                    val circleRadiusPx = cellContentSize.toPx() / 2f
                    val centerX = size.width / 2f
                    val leftX = centerX - circleRadiusPx
                    val rightX = centerX + circleRadiusPx
                    // Practiced days are always filled. Today and future days get only an outline
                    // until they are practiced; other past days are filled with
                    // practiceBackground.
                    val strokeCircleStyle = state.isToday || state.isFuture

                    if (strokeCircleStyle && !state.practiced) {
                        drawCircle(
                            color = circleColor,
                            radius = circleRadiusPx,
                            center = Offset(centerX, centerY),
                            style = Stroke(width = strokeWidthPx)
                        )
                    } else {
                        drawCircle(
                            color = circleColor,
                            radius = circleRadiusPx,
                            center = Offset(centerX, centerY)
                        )
                    }

                    val lineWidthPx = CONNECTOR_LINE_WIDTH.toPx()
                    val outsideInset = lineWidthPx / 2f
                    // When the row does not continue, the line starts half a line width past the
                    // cell edge. For example, a 4px line gives outsideInset 2px, so it starts at
                    // -2px. When the row continues, it reaches linePadPx into the gap so it joins
                    // the neighbouring cell's line.
                    val leftStartX = if (extendsLeft) -linePadPx else -outsideInset
                    val rightEndX = if (extendsRight) {
                        size.width + linePadPx
                    } else {
                        size.width + outsideInset
                    }

                    // The left segment runs from the extended cell edge to the circle's left edge.
                    if (state.leftLine) {
                        drawLine(
                            color = accentColor,
                            start = Offset(leftStartX, centerY),
                            end = Offset(leftX, centerY),
                            strokeWidth = lineWidthPx,
                            cap = StrokeCap.Square
                        )
                    }
                    // The middle segment crosses the circle from edge to edge and is drawn on top
                    // of it.
                    if (state.middleLine) {
                        drawLine(
                            color = accentColor,
                            start = Offset(leftX, centerY),
                            end = Offset(rightX, centerY),
                            strokeWidth = lineWidthPx,
                            cap = StrokeCap.Square
                        )
                    }
                    // The right segment runs from the circle's right edge to the extended cell
                    // edge.
                    if (state.rightLine) {
                        drawLine(
                            color = accentColor,
                            start = Offset(rightX, centerY),
                            end = Offset(rightEndX, centerY),
                            strokeWidth = lineWidthPx,
                            cap = StrokeCap.Square
                        )
                    }
                }
                // The duration sits inside the filled circle only on practiced days. An empty
                // label draws nothing.
                if (state.practiced) {
                    val durationLabel = formatPracticeDurationLabel(
                        LocalContext.current,
                        state.practicedSeconds,
                        state.practicedMinutes
                    )
                    if (durationLabel.isNotEmpty()) {
                        Text(
                            text = durationLabel,
                            color = todayTextColor,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontSize = DAY_LABEL_SIZE,
                                fontFamily = FontFamily(
                                    Font(com.fendebex.fonts.R.font.inter_semibold, FontWeight.SemiBold)
                                )
                            )
                        )
                    }
                }
            }

            // The daily streak shows only from 2 days, and the weekly streak from 1 week. Daily
            // wins when both apply. For example, daily 1 and weekly 3 gives "3" plus the
            // one-letter week unit.
            val streakLabel = when {
                state.showStreakCount && state.dailyStreakCount > 1 ->
                    "${state.dailyStreakCount}${stringResource(com.fendebex.commons.R.string.TIME_FORMAT_DAY_ONE_LETTER)}"
                state.showStreakCount && state.weeklyStreakCount >= 1 ->
                    "${state.weeklyStreakCount}${stringResource(com.fendebex.commons.R.string.TIME_FORMAT_WEEK_ONE_LETTER)}"
                else -> null
            }
            if (streakLabel != null) {
                Row(
                    modifier = Modifier.padding(top = STREAK_TOP_PADDING),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = com.fendebex.pulse.R.drawable.ic_home_streak_unlock),
                        contentDescription = null,
                        modifier = Modifier.size(STREAK_ICON_SIZE),
                        contentScale = ContentScale.Fit,
                        colorFilter = ColorFilter.tint(accentColor)
                    )
                    Text(
                        text = streakLabel,
                        color = accentColor,
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontSize = DAY_LABEL_SIZE,
                            fontFamily = FontFamily(
                                Font(com.fendebex.fonts.R.font.inter_semibold, FontWeight.SemiBold)
                            )
                        )
                    )
                }
            } else {
                // The spacer keeps cells without a streak label at the same height as cells with
                // one.
                Box(modifier = Modifier.size(STREAK_SPACER_SIZE))
            }
        } else {
            // A non-blurred slot with no day draws no circle. If any segment flag is set, it draws
            // one continuous line across the slot so a streak passing through empty slots stays
            // unbroken.
            Box(
                modifier = Modifier
                    .padding(top = CIRCLE_TOP_PADDING)
                    .fillMaxWidth()
                    .height(cellContentSize),
                contentAlignment = Alignment.TopStart
            ) {
                if (state.leftLine || state.middleLine || state.rightLine) {
                    Canvas(modifier = Modifier.matchParentSize()) {
                        val lineWidthPx = CONNECTOR_LINE_WIDTH.toPx()
                        val centerY = size.height / 2f
                        val linePadPx = connectorInset.toPx()
                        val outsideInset = lineWidthPx / 2f
                        val leftStartX = if (extendsLeft) -linePadPx else -outsideInset
                        val rightEndX = if (extendsRight) {
                            size.width + linePadPx
                        } else {
                            size.width + outsideInset
                        }
                        drawLine(
                            color = accentColor,
                            start = Offset(leftStartX, centerY),
                            end = Offset(rightEndX, centerY),
                            strokeWidth = lineWidthPx,
                            cap = StrokeCap.Square
                        )
                    }
                }
            }
        }

        // The menu is composed only after both positions have been measured. The offsets keep
        // their last values after the menu closes, so from then on the menu stays composed and is
        // told whether it is open through isMenuOpen.
        if (state.dayOfMonth != null && !state.isBlurred && anchoredMenuOffsetPx != null) {
            DayCellAnchoredMenu(
                isMenuOpen = isMenuOpen,
                anchoredMenuOffsetPx = anchoredMenuOffsetPx,
                sessionList = sessionList,
                isFutureDay = state.isFuture,
                accentColor = todayTextColor,
                onCloseMenu = onCloseMenu,
                onAddNote = onAddNote,
                onToggleDailyGoal = onToggleDailyGoal
            )
        }
    }
}
