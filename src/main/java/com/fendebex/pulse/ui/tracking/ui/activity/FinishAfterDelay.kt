/*
 * Waits one second, then reports a successful result and closes the activity.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import android.app.Activity
import kotlinx.coroutines.delay

private suspend fun OldPracticeSessionDetailActivity.finishAfterDelay() {
    // Cancelling the calling coroutine during this delay skips both the result and finish.
    delay(1000)
    setResult(Activity.RESULT_OK)
    finish()
}
