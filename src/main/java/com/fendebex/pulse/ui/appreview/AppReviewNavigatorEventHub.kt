/*
 * Passes review requests from the preference listener to whatever collects showAppReviewRequests,
 * through one app-wide SharedFlow.
 */
package com.fendebex.pulse.ui.appreview

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * App-wide event hub for app review requests.
 * Emits requests to show the app review flow.
 */
object AppReviewNavigatorEventHub {

    data class ShowAppReviewRequest(
        val criteriaMet: Boolean,
        val showWithDelay: Boolean
    )

    /**
     * With no replay, a later subscriber never sees earlier requests. tryEmit never suspends; once
     * eight requests wait unconsumed, the oldest is dropped.
     */
    private val _showAppReviewRequests = MutableSharedFlow<ShowAppReviewRequest>(
        replay = 0,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val showAppReviewRequests: SharedFlow<ShowAppReviewRequest> = _showAppReviewRequests

    @JvmStatic
    fun emitShowAppReview(criteriaMet: Boolean, showWithDelay: Boolean) {
        _showAppReviewRequests.tryEmit(ShowAppReviewRequest(criteriaMet, showWithDelay))
    }
}
