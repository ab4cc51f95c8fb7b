/*
 * Two composables show lists of app shortcuts as draggable rows by wrapping ReorderableColumn with
 * the APPS drag-drop category. Each passes its drag, measure and drop callbacks straight to the
 * column and draws every item as a DraggableRow titled from the item's string resource. The two
 * differ only in the row's action button and in whether a reorder callback must be given.
 */
package com.fendebex.home.v4.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.fendebex.home.v4.model.apps.AppShortcutType

/**
 * Shows the list of included apps, where each row's Remove action hands that item to onRemove.
 * Callers wire up dragging through the defaulted callbacks, which do nothing until set, and
 * canDrop refuses every drop by default.
 */
@Composable
fun AppDraggableList(
    items: List<AppShortcutType>,
    onReorder: (Int, Int) -> Unit,
    onRemove: (AppShortcutType) -> Unit,
    canDrop: (AppShortcutType, Offset, DragDropCategory?) -> Boolean = { _, _, _ -> false },
    onItemMeasured: (AppShortcutType, Rect) -> Unit = { _, _ -> },
    onDrop: (AppShortcutType, Offset, DragDropCategory?) -> Unit = { _, _, _ -> },
    onDragEnd: () -> Unit = {},
    maxCount: Int? = null,
    reorderEnabled: Boolean = true,
    backgroundColor: Color,
    contentColor: Color,
    dragHandleColor: Color,
) {
    // Parameter names shift on the way through: canDrop becomes the column's onDrop, onDrop
    // becomes onDragPosition, onItemMeasured becomes onItemPositioned, and maxCount is passed as
    // dragLimit.
    ReorderableColumn(
        items = items,
        onMove = onReorder,
        modifier = Modifier.fillMaxWidth(),
        category = DragDropCategory.APPS,
        onDrop = canDrop,
        onItemPositioned = onItemMeasured,
        onDragPosition = onDrop,
        onDragEnd = onDragEnd,
        dragLimit = maxCount,
        reverseDragDirection = reorderEnabled,
    ) { item, _, rowModifier, dragHandleModifier, position ->
        DraggableRow(
            title = stringResource(item.titleResId()),
            action = DraggableRowAction.Remove,
            onAction = { onRemove(item) },
            position = position,
            modifier = rowModifier,
            iconModifier = dragHandleModifier,
            containerColor = backgroundColor,
            titleColor = contentColor,
            iconColor = dragHandleColor,
        )
    }
}

/**
 * Shows the list of excluded apps in the same way, but each row carries an Add action that calls
 * onAdd. Because onReorder defaults to a no-op, callers can leave it out.
 */
@Composable
fun ExcludedAppDraggableList(
    items: List<AppShortcutType>,
    onReorder: (Int, Int) -> Unit = { _, _ -> },
    onAdd: (AppShortcutType) -> Unit,
    canDrop: (AppShortcutType, Offset, DragDropCategory?) -> Boolean = { _, _, _ -> false },
    onItemMeasured: (AppShortcutType, Rect) -> Unit = { _, _ -> },
    onDrop: (AppShortcutType, Offset, DragDropCategory?) -> Unit = { _, _, _ -> },
    onDragEnd: () -> Unit = {},
    maxCount: Int? = null,
    reorderEnabled: Boolean = true,
    backgroundColor: Color,
    contentColor: Color,
    dragHandleColor: Color,
) {
    // The slot lambda ignores its second argument and passes the row and drag-handle modifiers on
    // to the row.
    ReorderableColumn(
        items = items,
        onMove = onReorder,
        modifier = Modifier.fillMaxWidth(),
        category = DragDropCategory.APPS,
        onDrop = canDrop,
        onItemPositioned = onItemMeasured,
        onDragPosition = onDrop,
        onDragEnd = onDragEnd,
        dragLimit = maxCount,
        reverseDragDirection = reorderEnabled,
    ) { item, _, rowModifier, dragHandleModifier, position ->
        DraggableRow(
            title = stringResource(item.titleResId()),
            action = DraggableRowAction.Add,
            onAction = { onAdd(item) },
            position = position,
            modifier = rowModifier,
            iconModifier = dragHandleModifier,
            containerColor = backgroundColor,
            titleColor = contentColor,
            iconColor = dragHandleColor,
        )
    }
}
