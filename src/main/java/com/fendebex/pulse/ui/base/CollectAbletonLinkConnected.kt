/*
 * Feeds connected events into this activity and suspends until the flow ends or collection is
 * cancelled.
 */
package com.fendebex.pulse.ui.base

import com.fendebex.pulse.ui.settings.app.abletonlink.AbletonLinkEventHub

suspend fun BaseActivity.collectAbletonLinkConnected() {
    AbletonLinkEventHub.connectedEvents.collect(AbletonLinkConnectedCollector(this))
}
