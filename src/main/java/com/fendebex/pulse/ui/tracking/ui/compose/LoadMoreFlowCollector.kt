package com.fendebex.pulse.ui.tracking.ui.compose

import kotlinx.coroutines.flow.FlowCollector

/**
 * Invoked on every emitted pair, so onLoadMore must tolerate repeated calls for the same position.
 */
internal class LoadMoreFlowCollector(
    private val onLoadMore: () -> Unit,
) : FlowCollector<Pair<Int, Int>> {
    // Requests more sessions once the last visible item is within five rows of the end.
    override suspend fun emit(value: Pair<Int, Int>) {
        val (lastVisibleIndex, itemCount) = value
        // With 20 items, a last visible index of 15 or more triggers it; an empty list never does.
        if (itemCount > 0 && lastVisibleIndex + 5 >= itemCount) {
            onLoadMore()
        }
    }
}
