/*
 * Two composables show a full-width column of home section types as draggable rows through
 * ReorderableColumn in the CARDS drag-drop category. They differ only in the row action: the first
 * puts Remove on each row and passes the item to onRemove, the second puts Add and passes it to
 * onAdd. Neither keeps state of its own, so the shown order and any reordering come from the
 * caller's items and onMove.
 */
package com.fendebex.home.v4.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import com.fendebex.home.v4.model.HomeSectionType
import com.fendebex.home.v4.utils.toDisplayName

/**
 * Each row shows the item's display name, and its action hands onRemove the item itself, not its
 * index. canDrop defaults to refusing every drop and the other drag callbacks to doing nothing, so
 * only items, onMove, onRemove and the three colors must be supplied.
 */
@Composable
fun DraggableList(
    items: List<HomeSectionType>,
    onMove: (Int, Int) -> Unit,
    onRemove: (HomeSectionType) -> Unit,
    canDrop: (HomeSectionType, Offset, DragDropCategory?) -> Boolean = { _, _, _ -> false },
    onItemBounds: (HomeSectionType, Rect) -> Unit = { _, _ -> },
    onDrop: (HomeSectionType, Offset, DragDropCategory?) -> Unit = { _, _, _ -> },
    onDragCancel: () -> Unit = {},
    selectedIndex: Int? = null,
    enabled: Boolean = true,
    cardColor: Color,
    handleColor: Color,
    textColor: Color,
) {
    // selectedIndex becomes the drag limit and is null by default. The row lambda ignores its
    // second argument and puts the row and handle modifiers onto the row and its icon.
    ReorderableColumn(
        items = items,
        onMove = onMove,
        modifier = Modifier.fillMaxWidth(),
        category = DragDropCategory.CARDS,
        onDrop = canDrop,
        onItemPositioned = onItemBounds,
        onDragPosition = onDrop,
        onDragEnd = onDragCancel,
        dragLimit = selectedIndex,
        reverseDragDirection = enabled,
    ) { item, _, rowModifier, dragHandleModifier, position ->
        DraggableRow(
            title = item.toDisplayName(),
            action = DraggableRowAction.Remove,
            onAction = { onRemove(item) },
            position = position,
            modifier = rowModifier,
            iconModifier = dragHandleModifier,
            containerColor = cardColor,
            titleColor = handleColor,
            iconColor = textColor
        )
    }
}

/**
 * Same layout as DraggableList, but with Add on each row. onMove defaults to a no-op, so moves the
 * column reports change nothing unless the caller supplies one.
 */
@Composable
fun ExcludedCardDraggableList(
    items: List<HomeSectionType>,
    onMove: (Int, Int) -> Unit = { _, _ -> },
    onAdd: (HomeSectionType) -> Unit,
    canDrop: (HomeSectionType, Offset, DragDropCategory?) -> Boolean = { _, _, _ -> false },
    onItemBounds: (HomeSectionType, Rect) -> Unit = { _, _ -> },
    onDrop: (HomeSectionType, Offset, DragDropCategory?) -> Unit = { _, _, _ -> },
    onDragCancel: () -> Unit = {},
    selectedIndex: Int? = null,
    enabled: Boolean = true,
    cardColor: Color,
    handleColor: Color,
    textColor: Color,
) {
    // Same ReorderableColumn setup as in DraggableList, so a change to drag behavior here usually
    // needs the same change there.
    ReorderableColumn(
        items = items,
        onMove = onMove,
        modifier = Modifier.fillMaxWidth(),
        category = DragDropCategory.CARDS,
        onDrop = canDrop,
        onItemPositioned = onItemBounds,
        onDragPosition = onDrop,
        onDragEnd = onDragCancel,
        dragLimit = selectedIndex,
        reverseDragDirection = enabled,
    ) { item, _, rowModifier, dragHandleModifier, position ->
        DraggableRow(
            title = item.toDisplayName(),
            action = DraggableRowAction.Add,
            onAction = { onAdd(item) },
            position = position,
            modifier = rowModifier,
            iconModifier = dragHandleModifier,
            containerColor = cardColor,
            titleColor = handleColor,
            iconColor = textColor
        )
    }
}
