/*
 * Writes each Boolean from a flow straight into the activity's isAbletonLinkConnected property, so
 * the latest value overwrites the previous one.
 */
package com.fendebex.pulse.ui.base

import kotlinx.coroutines.flow.FlowCollector

class AbletonLinkConnectedCollector(
    private val activity: BaseActivity
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        activity.isAbletonLinkConnected = value
    }
}
