/*
 * Renders one row of the navigation editor's reorderable lazy list, given the item scope and the
 * row index. The destination at that index is wrapped in a ReorderableItem keyed by its route. The
 * reorderable state follows the row through drags and passes an isDragging flag to the row
 * content. A spacer follows every row except the last index of orderedDestinations.
 */
package com.fendebex.pulse.ui.navigation

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

internal class NavigationEditorItemContent(
    private val items: List<MainNavigationDestination>,
    private val reorderableState: ReorderableLazyListState,
    private val orderedDestinations: List<MainNavigationDestination>,
    private val isCustomizationEnabled: Boolean,
    private val rowColor: Color,
    private val contentColor: Color,
    private val secondaryContentColor: Color,
    private val hapticFeedback: HapticFeedback,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val destination = items[index]
        // The route is the row's key in the reorderable state, so each route in items has to be
        // unique.
        scope.ReorderableItem(
            state = reorderableState,
            key = destination.route,
        ) { isDragging ->
            val label = destination.mainNavigationLabel()
            // Only customizable rows get a drag handle, with a long-press haptic when dragging starts.
            val rowModifier = if (isCustomizationEnabled) {
                Modifier.draggableHandle(
                    onDragStarted = {
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    },
                )
            } else {
                Modifier
            }
            // The row gets its position, the size of orderedDestinations as the count, the colors
            // and the current drag flag.
            NavigationEditorDestinationRow(
                label = label,
                index = index,
                itemCount = orderedDestinations.size,
                isCustomizationEnabled = isCustomizationEnabled,
                rowColor = rowColor,
                contentColor = contentColor,
                secondaryContentColor = secondaryContentColor,
                isDragging = isDragging,
                modifier = rowModifier,
            )
        }
        // With three destinations, rows 0 and 1 get a gap below them and row 2 does not.
        if (index != orderedDestinations.lastIndex) {
            Spacer(modifier = Modifier.height(NAVIGATION_EDITOR_ROW_GAP))
        }
    }
}
