package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow

// Restores the pager to the given page, then reports every later page change.
@Composable
private fun SynchronizePagerPage(
    state: PagerState,
    restoredPage: Int,
    onPageChanged: (Int) -> Unit,
) {
    // The running effect calls the newest callback without restarting.
    val currentOnPageChanged = rememberUpdatedState(onPageChanged)

    LaunchedEffect(state, restoredPage) {
        if (state.currentPage != restoredPage) {
            state.scrollToPage(restoredPage)
        }

        // Collection starts after the scroll, so the restored page is reported first, then only
        // actual changes.
        snapshotFlow { state.currentPage }
            .collect { page -> currentOnPageChanged.value(page) }
    }
}
