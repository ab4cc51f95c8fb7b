/*
 * Fetches the activity breakdown from the practice-session data helper and hands the result to the
 * end-of-session activity.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import com.fendebex.pulse.ui.tracking.util.PracticeSessionsDataUtil

internal class ActivityBreakDownCounter(private val activity: EndPracticeSessionActivity) {
    suspend fun run() {
        val breakDown = PracticeSessionsDataUtil.getActivityBreakDown()
        activity.setActivityBreakDown(breakDown)
    }
}
