/*
 * Routes each app review request from a flow to the activity's handleShowAppReviewRequest; emit
 * returns only after the handler does, so requests are handled one at a time.
 */
package com.fendebex.pulse.ui.base

import com.fendebex.pulse.ui.appreview.AppReviewNavigatorEventHub
import kotlinx.coroutines.flow.FlowCollector

class AppReviewRequestCollector(
    private val activity: BaseActivity
) : FlowCollector<AppReviewNavigatorEventHub.ShowAppReviewRequest> {
    override suspend fun emit(value: AppReviewNavigatorEventHub.ShowAppReviewRequest) {
        activity.handleShowAppReviewRequest(value)
    }
}
