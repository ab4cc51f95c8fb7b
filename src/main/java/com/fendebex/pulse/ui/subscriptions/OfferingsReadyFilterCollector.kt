/*
 * Collector that OfferingsReadyFilter places in front of each downstream collector; a false value
 * returns at once without reaching it.
 */
package com.fendebex.pulse.ui.subscriptions

import kotlinx.coroutines.flow.FlowCollector

// Forwards only true values downstream.
internal class OfferingsReadyFilterCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) downstream.emit(value)
    }
}
