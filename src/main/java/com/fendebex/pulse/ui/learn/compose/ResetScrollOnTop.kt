package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.TopAppBarScrollBehavior

/**
 * Shows the top app bar in full again and scrolls the list back to its first item, if it has any.
 */
suspend fun resetScrollOnTop(scrollBehavior: TopAppBarScrollBehavior, listState: LazyListState) {
    scrollBehavior.state.heightOffset = 0f
    scrollBehavior.state.contentOffset = 0f
    // The scroll is skipped for an empty list, but the bar offsets are reset either way.
    if (listState.layoutInfo.totalItemsCount > 0) {
        listState.animateScrollToItem(0)
    }
}
