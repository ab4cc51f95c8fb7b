/*
 * Its run only starts the activity's session recap.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

internal class ProceedAfterShortSessionRecap(private val activity: EndPracticeSessionActivity) {
    suspend fun run() {
        activity.startSessionRecap()
    }
}
