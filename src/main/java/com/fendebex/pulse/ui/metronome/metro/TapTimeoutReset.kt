/*
 * Ends a tap-tempo session when no new tap comes in time. After the wait, on the main thread, it
 * stops the fragment's tap job and empties its tap queue. It then restores the views, clears the
 * native tapping flag, hides the hint and resets the tap helper.
 */
package com.fendebex.pulse.ui.metronome.metro

import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.utilities.Constants
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class TapTimeoutReset(private val fragment: MetronomeBaseFragment) {
    suspend fun execute() {
        try {
            // If the coroutine is cancelled during this wait, the CancellationException is caught
            // below, so none of the reset steps run.
            delay(Constants.TAP_WAITING_TIME)

            withContext(Dispatchers.Main) {
                fragment.tapJob?.cancel()
                fragment.tapJob = null
                // Drain any pending taps
                while (fragment.tapQueue.tryReceive().isSuccess) {
                }
                // Only the compose tab shows the stored compose BPM; both arguments take that same
                // saved value, so the views return to it.
                if (fragment.isComposeTab()) {
                    fragment.setBpmToViews(
                        fragment.metronomeViewModel.composeBpm.value!!,
                        fragment.metronomeViewModel.composeBpm.value!!
                    )
                }
                val mainActivity = fragment.activity as MainActivity
                mainActivity.metronomeNativeCall?.onTappingSBPTappingFlag(false)
                fragment.showKeepTappingMessage(false)
                fragment.metronomeViewModel.tapHelper.resetTapHelper()
            }
        } catch (e: CancellationException) {
            // Cancellation of the waiting job is expected and ignored
        }
    }
}
