/*
 * Starts the peer-count and connected collectors as two sibling coroutines in the receiver scope,
 * so neither collection waits for the other.
 */
package com.fendebex.pulse.ui.base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.launchAbletonLinkCollectors(activity: BaseActivity) {
    launch {
        activity.collectAbletonLinkNumPeers()
    }
    launch {
        activity.collectAbletonLinkConnected()
    }
}
