/*
 * A Flow that collects the source through OfferingsReadyFilterCollector, so collectors receive
 * only the source's true emissions.
 */
package com.fendebex.pulse.ui.subscriptions

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class OfferingsReadyFilter(
    private val source: Flow<Boolean>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(OfferingsReadyFilterCollector(collector))
    }
}
