/*
 * Renders a vertical list whose rows can be reordered by pressing, holding still, then dragging.
 * Each row's gesture handler writes into state shared by the whole column: the dragged item, its
 * vertical offset, its start index and its window positions. Every recomposition reads that state
 * to offset the dragged row and shift the rows it passes over. On release, onDrop is offered the
 * window position first; only if it declines and the pointer lies inside the column is the offset
 * turned into a target index with dragOffsetToSteps and passed to onMove. Heights, coordinates and
 * gestures all come from the dragModifier handed to rowContent, so a row that does not apply it
 * can be neither measured nor dragged.
 */
package com.fendebex.home.v4.compose

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlin.math.roundToInt

/**
 * Milliseconds a press must stay within touch slop before it becomes a drag; lifting or moving
 * further within this time abandons the gesture.
 */
private const val DragStartDelayMillis = 180L

/**
 * Items are keyed by equality in the height and coordinate maps and in indexOf, so equal items in
 * the list share entries, all render as dragging together, and a drag starts from the first equal
 * item's index. onMove receives (fromIndex, toIndex) in the items list as it stood when the drag
 * began.
 */
@Composable
fun <T> ReorderableColumn(
    items: List<T>,
    onMove: (Int, Int) -> Unit,
    modifier: Modifier = Modifier,
    category: DragDropCategory? = null,
    onDrop: ((T, Offset, DragDropCategory?) -> Boolean)? = null,
    onItemPositioned: ((T, Rect) -> Unit)? = null,
    onDragPosition: ((T, Offset, DragDropCategory?) -> Unit)? = null,
    onDragEnd: (() -> Unit)? = null,
    dragLimit: Int? = null,
    reverseDragDirection: Boolean = true,
    rowContent: @Composable (
        item: T,
        isDragging: Boolean,
        dragModifier: Modifier,
        resolvedContentModifier: Modifier,
        position: RowPosition
    ) -> Unit
) {
    val density = LocalDensity.current
    var draggingItem by remember { mutableStateOf<T?>(null) }
    var dragOffset by remember { mutableFloatStateOf(0f) }
    var dragStartIndex by remember { mutableIntStateOf(-1) }
    // Both positions are in window coordinates; they stay null if the row was never positioned,
    // and then no drag position is reported.
    var dragStartPosition by remember { mutableStateOf<Offset?>(null) }
    var lastDragPosition by remember { mutableStateOf<Offset?>(null) }
    var columnCoordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // Filled by each row's onSizeChanged; a row not yet measured reads as 0 here, which disables
    // the step shifts based on it.
    val itemHeights = remember { mutableStateMapOf<T, Int>() }
    val itemCoordinates = remember { mutableStateMapOf<T, LayoutCoordinates>() }
    val itemSpacing = 2.dp
    val itemSpacingPx = remember(density) { with(density) { itemSpacing.toPx() } }
    val itemHeightValues = itemHeights.values.toList()
    // Takes a height from the measured rows, falling back to 56.dp until any row is measured; the
    // value list is a key, so it updates when a height changes.
    val firstItemHeightDp = remember(density, items.size, itemHeightValues) {
        val firstItemHeightPx = itemHeights.values.firstOrNull() ?: with(density) { 56.dp.roundToPx() }
        with(density) { firstItemHeightPx.toDp() }
    }
    // The gesture coroutine is keyed only by item, so it reads callbacks and items through these
    // holders to see the current ones without restarting.
    val latestOnMove by rememberUpdatedState(onMove)
    val latestOnDrop by rememberUpdatedState(onDrop)
    val latestOnItemPositioned by rememberUpdatedState(onItemPositioned)
    val latestOnDragPosition by rememberUpdatedState(onDragPosition)
    val latestOnDragEnd by rememberUpdatedState(onDragEnd)
    val latestItems by rememberUpdatedState(items)
    // Index the dragged item would land on if released now, or -1 while nothing is dragged
    val forwardStepShift = draggingItem
        ?.takeIf { dragStartIndex >= 0 }
        ?.let { dragItem ->
            val itemHeightPx = itemHeights[dragItem] ?: 0
            val stepHeightPx = itemHeightPx + itemSpacingPx
            // A zero step, such as with spacing 0 and an unmeasured row, yields -1 so no rows
            // shift.
            if (stepHeightPx <= 0f) return@let -1

            // Example: start index 1, row height 100px and spacing 5px give a step of 105; an
            // offset of 160 rounds to 2 steps, so the target is 3, clamped to the last index.
            dragOffsetToSteps(dragOffset, stepHeightPx)
                .plus(dragStartIndex)
                .coerceIn(0, items.lastIndex)
        }
        ?: -1

    Column(
        modifier = modifier.onGloballyPositioned { coordinates ->
            columnCoordinates = coordinates
        },
        verticalArrangement = Arrangement.spacedBy(itemSpacing),
        horizontalAlignment = Alignment.Start
    ) {
        // Rows are laid out in list order; the dragged row keeps its slot in the layout and only
        // moves visually through its offset.
        items.forEachIndexed { index, item ->
            val isDragging = item == draggingItem
            val itemHeightPx = itemHeights[item] ?: 0
            val stepHeightPx = itemHeightPx + itemSpacingPx
            val position = when {
                items.size == 1 -> RowPosition.Single
                index == 0 -> RowPosition.Top
                index == items.lastIndex -> RowPosition.Bottom
                else -> RowPosition.Middle
            }
            // Rows passed over by the dragged item move one step to make room for it
            val shift = when {
                isDragging -> 0f
                forwardStepShift >= 0 && dragStartIndex >= 0 -> when {
                    // Dragging down from 1 to 3 lifts rows 2 and 3 by one step each.
                    reverseDragDirection &&
                        forwardStepShift > dragStartIndex &&
                        index in (dragStartIndex + 1)..forwardStepShift -> -stepHeightPx

                    // Dragging up from 2 to 0 falls through to the else branch for rows 0 and 1,
                    // which move down; with reverseDragDirection false no other row moves during a
                    // drag.
                    !reverseDragDirection ||
                        forwardStepShift >= dragStartIndex ||
                        forwardStepShift > index ||
                        index >= dragStartIndex -> 0f

                    else -> stepHeightPx
                }

                // Without an active drag, rows at or past dragLimit sit one step lower; the spacer
                // below gives that room.
                dragLimit == null || index < dragLimit -> 0f
                else -> stepHeightPx
            }
            val shiftModifier = if (isDragging) {
                // zIndex lifts the dragged row so it draws above the neighbours it overlaps.
                Modifier
                    .offset { IntOffset(0, dragOffset.roundToInt()) }
                    .zIndex(1f)
            } else if (shift != 0f) {
                Modifier.offset { IntOffset(0, shift.roundToInt()) }
            } else {
                Modifier
            }

            // These modifiers come before the offset in the chain, so coordinates and pointer
            // positions are in the row's unshifted frame and do not move with the drag offset.
            val dragTargetModifier = Modifier
                .onSizeChanged { size ->
                    itemHeights[item] = size.height
                }
                .onGloballyPositioned { coordinates ->
                    itemCoordinates[item] = coordinates
                    // The window rectangle is only computed when a listener is set.
                    val itemRect = latestOnItemPositioned?.let {
                        val positionInWindow = coordinates.positionInWindow()
                        Rect(
                            positionInWindow.x,
                            positionInWindow.y,
                            positionInWindow.x + coordinates.size.width,
                            positionInWindow.y + coordinates.size.height
                        )
                    }
                    if (itemRect != null) {
                        latestOnItemPositioned?.invoke(item, itemRect)
                    }
                }
                .pointerInput(item) {
                    awaitEachGesture {
                        // requireUnconsumed = false lets a drag begin even if a child already
                        // consumed the down event.
                        val down = awaitFirstDown(requireUnconsumed = false)
                        var accumulatedMovement = Offset.Zero
                        // A drag only starts if the pointer is held still for the delay
                        val didMoveDuringDelay = withTimeoutOrNull(DragStartDelayMillis) {
                            while (true) {
                                val event = awaitPointerEvent()
                                val change = event.changes.firstOrNull { it.id == down.id }
                                    ?: return@withTimeoutOrNull true
                                if (!change.pressed) {
                                    return@withTimeoutOrNull true
                                }

                                accumulatedMovement += change.positionChange()
                                if (accumulatedMovement.getDistance() > viewConfiguration.touchSlop) {
                                    return@withTimeoutOrNull true
                                }
                            }
                        } == true

                        if (didMoveDuringDelay) return@awaitEachGesture

                        fun startDrag(position: Offset) {
                            draggingItem = item
                            // If the item is no longer in the current list, the index is -1, which
                            // disables shifting and the final move.
                            dragStartIndex = latestItems.indexOf(item)
                            dragOffset = 0f
                            dragStartPosition = itemCoordinates[item]?.localToWindow(position)
                            lastDragPosition = dragStartPosition
                            dragStartPosition?.let { localStartPosition ->
                                latestOnDragPosition?.invoke(item, localStartPosition, category)
                            }
                        }

                        fun finishDrag() {
                            // Falls back to the start position moved by the vertical offset when
                            // no move event recorded a position.
                            val releasePosition = lastDragPosition ?: dragStartPosition?.let { start ->
                                Offset(start.x, start.y + dragOffset)
                            }
                            // A drop listener that returns true takes over the release, and no
                            // reorder happens.
                            val handledByDrop = releasePosition?.let { position ->
                                latestOnDrop?.invoke(item, position, category) ?: false
                            } ?: false

                            val dropLocation = columnCoordinates?.let { coordinates ->
                                if (!handledByDrop && releasePosition != null) {
                                    val topLeft = coordinates.positionInWindow()
                                    val rect = Rect(
                                        topLeft.x,
                                        topLeft.y,
                                        topLeft.x + coordinates.size.width,
                                        topLeft.y + coordinates.size.height
                                    )

                                    // The reorder only happens when the release point lies inside
                                    // the column's window bounds.
                                    rect.contains(releasePosition)
                                } else {
                                    false
                                }
                            } ?: false

                            if (dropLocation && dragStartIndex >= 0) {
                                val targetIndex = run {
                                    val draggedHeightPx = itemHeights[draggingItem] ?: 0
                                    val draggedStepHeightPx = draggedHeightPx + itemSpacingPx

                                    // Repeats the step rounding of forwardStepShift so the final
                                    // index matches the preview the user saw.
                                    if (draggedHeightPx > 0 && draggedStepHeightPx > 0f) {
                                        val steps = dragOffsetToSteps(dragOffset, draggedStepHeightPx)
                                        (dragStartIndex + steps).coerceIn(0, latestItems.lastIndex)
                                    } else {
                                        dragStartIndex
                                    }
                                }

                                if (dragStartIndex >= 0 && targetIndex >= 0 && targetIndex != dragStartIndex) {
                                    latestOnMove(dragStartIndex, targetIndex)
                                }
                            }

                            // onDragEnd fires once per drag whether or not a move or drop
                            // happened, before the state is cleared.
                            if (draggingItem != null) {
                                latestOnDragEnd?.invoke()
                            }
                            draggingItem = null
                            dragStartIndex = -1
                            dragOffset = 0f
                            lastDragPosition = null
                            dragStartPosition = null
                        }

                        startDrag(down.position)

                        var shouldTrackEvents = true
                        do {
                            val event = awaitPointerEvent()
                            val dragEvent = event.changes.firstOrNull { it.id == down.id }
                            // Losing the pointer cancels the drag: state resets and onDragEnd
                            // fires, but neither onDrop nor onMove is called.
                            if (dragEvent == null) {
                                if (draggingItem != null) {
                                    latestOnDragEnd?.invoke()
                                }
                                draggingItem = null
                                dragStartIndex = -1
                                dragOffset = 0f
                                lastDragPosition = null
                                dragStartPosition = null
                                shouldTrackEvents = false
                            } else if (!dragEvent.pressed) {
                                finishDrag()
                                shouldTrackEvents = false
                            } else {
                                val change = dragEvent.positionChange()
                                if (change != Offset.Zero) {
                                    // Consuming the move keeps parents such as a scrolling
                                    // container from also acting on it.
                                    dragEvent.consume()
                                    if (draggingItem == item) {
                                        // Only vertical movement moves the row, though the
                                        // reported window position keeps both axes.
                                        dragOffset += change.y
                                        itemCoordinates[item]?.let { coordinates ->
                                            lastDragPosition = coordinates.localToWindow(dragEvent.position)
                                            lastDragPosition?.let { currentPosition ->
                                                latestOnDragPosition?.invoke(item, currentPosition, category)
                                            }
                                        }
                                    }
                                }
                            }
                        } while (shouldTrackEvents)
                    }
                }

            // resolvedContentModifier is always passed as a plain Modifier.
            rowContent(
                item,
                isDragging,
                dragTargetModifier.then(shiftModifier),
                Modifier,
                position
            )
        }

        if (dragLimit != null) {
            Spacer(Modifier.height(firstItemHeightDp))
        }
    }
}

/**
 * Rounds the offset to the nearest whole step, with halves going away from zero. Example with a
 * 60px step: 95 gives floor(125 / 60) = 2, 25 gives 0, 30 gives 1, and -95 gives ceil(-125 / 60) =
 * -2.
 */
private fun dragOffsetToSteps(
    dragOffset: Float,
    stepHeightPx: Float
): Int {
    if (stepHeightPx == 0f) return 0

    val halfStep = stepHeightPx / 2f
    return when {
        dragOffset > 0f -> kotlin.math.floor((dragOffset + halfStep) / stepHeightPx).toInt()
        dragOffset < 0f -> kotlin.math.ceil((dragOffset - halfStep) / stepHeightPx).toInt()
        else -> 0
    }
}
