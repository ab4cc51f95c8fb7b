/*
 * Forwards each layout snapshot as (last visible index, total item count), using 0 as the index
 * when nothing is visible.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import kotlinx.coroutines.flow.FlowCollector

class VisibleIndexPairCollector(
    private val collector: FlowCollector<Pair<Int, Int>>,
) : FlowCollector<LazyListLayoutInfo> {
    override suspend fun emit(value: LazyListLayoutInfo) {
        collector.emit((value.visibleItemsInfo.lastOrNull()?.index ?: 0) to value.totalItemsCount)
    }
}
