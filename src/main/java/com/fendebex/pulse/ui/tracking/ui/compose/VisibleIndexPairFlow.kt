/*
 * Maps a layout-info flow to (last visible index, total count) pairs; every collect call collects
 * the source anew.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VisibleIndexPairFlow(
    private val source: Flow<LazyListLayoutInfo>,
) : Flow<Pair<Int, Int>> {
    override suspend fun collect(collector: FlowCollector<Pair<Int, Int>>) {
        source.collect(VisibleIndexPairCollector(collector))
    }
}
