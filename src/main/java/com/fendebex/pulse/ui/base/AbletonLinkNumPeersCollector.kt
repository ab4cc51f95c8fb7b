/*
 * Passes each peer count emitted by a flow to the activity's handleAbletonLinkNumPeers, one call
 * per value.
 */
package com.fendebex.pulse.ui.base

import kotlinx.coroutines.flow.FlowCollector

class AbletonLinkNumPeersCollector(
    private val activity: BaseActivity
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        activity.handleAbletonLinkNumPeers(value)
    }
}
