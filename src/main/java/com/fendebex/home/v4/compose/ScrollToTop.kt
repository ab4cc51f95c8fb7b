package com.fendebex.home.v4.compose

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.TopAppBarState

/**
 * Suspend fun is intended to be called from Coroutine scope.
 * @param topAppBarState [TopAppBarState] used to reset the TopAppBar offset when it was hidden.
 * @param listState [LazyListState] scrolled back to the first item.
 */
suspend fun scrollToTop(topAppBarState: TopAppBarState, listState: LazyListState) {
    // Unhide the TopAppBar at once
    topAppBarState.heightOffset = 0f
    // Restore a partially unfolded TopAppBar at once
    topAppBarState.contentOffset = 0f
    // Skip the scroll when the list reports no items; the bar offsets above are reset either way.
    if (listState.layoutInfo.totalItemsCount > 0) {
        // Suspends until the animation ends or the calling coroutine is cancelled.
        listState.animateScrollToItem(0)
    }
}
