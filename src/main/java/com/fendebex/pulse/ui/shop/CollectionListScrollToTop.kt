package com.fendebex.pulse.ui.shop

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.TopAppBarState

/**
 * Scrolls the collections list to the top and resets top app bar collapsed state.
 */
internal suspend fun scrollCollectionListToTop(
    topAppBarState: TopAppBarState,
    listState: LazyListState
) {
    // Resetting both offsets expands the top app bar at once, while the list scroll below
    // animates.
    topAppBarState.heightOffset = 0f
    topAppBarState.contentOffset = 0f
    // Scroll only when the last layout reported items; the bar offsets above are reset either way.
    if (listState.layoutInfo.totalItemsCount > 0) {
        listState.animateScrollToItem(0)
    }
}
