/*
 * Resets tap tempo in three steps: it stops the tap job, empties the tap queue, then resets the
 * tap UI on the main thread.
 */
package com.fendebex.pulse.ui.metronome.metro

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.withContext

internal class ResetTapTask(private val fragment: MetronomeBaseFragment) {
    suspend fun performReset() {
        // cancelAndJoin waits until the job has finished, so that job cannot add taps after the
        // drain below.
        fragment.tapJob?.cancelAndJoin()
        fragment.tapJob = null
        // Drain any taps still waiting in the queue
        while (fragment.tapQueue.tryReceive().isSuccess) { }
        // The UI update touches views, so it must run on Main.
        withContext(Dispatchers.Main) {
            ResetTapUiUpdate(fragment).performUpdate()
        }
    }
}
