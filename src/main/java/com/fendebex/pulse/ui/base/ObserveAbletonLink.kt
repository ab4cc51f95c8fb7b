/*
 * Runs both Ableton Link collectors in a child scope and suspends until both finish or are
 * cancelled.
 */
package com.fendebex.pulse.ui.base

import kotlinx.coroutines.coroutineScope

suspend fun BaseActivity.observeAbletonLink() {
    coroutineScope {
        launchAbletonLinkCollectors(this@observeAbletonLink)
    }
}
