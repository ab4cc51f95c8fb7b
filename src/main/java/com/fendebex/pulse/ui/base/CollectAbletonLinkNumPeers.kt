/*
 * Collects peer-count events into this activity, suspending until the flow ends or is cancelled.
 */
package com.fendebex.pulse.ui.base

import com.fendebex.pulse.ui.settings.app.abletonlink.AbletonLinkEventHub

suspend fun BaseActivity.collectAbletonLinkNumPeers() {
    AbletonLinkEventHub.numPeersEvents.collect(AbletonLinkNumPeersCollector(this))
}
