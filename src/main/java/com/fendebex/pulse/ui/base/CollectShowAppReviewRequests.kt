/*
 * Feeds app review requests to this activity, suspending the caller for as long as collection
 * runs.
 */
package com.fendebex.pulse.ui.base

import com.fendebex.pulse.ui.appreview.AppReviewNavigatorEventHub

suspend fun BaseActivity.collectShowAppReviewRequests() {
    AppReviewNavigatorEventHub.showAppReviewRequests.collect(AppReviewRequestCollector(this))
}
