/*
 * Sends load-page BPM changes to the metronome service and skips one change flagged as coming from
 * the service; unlike the compose observer, it saves nothing to preferences.
 */
package com.fendebex.pulse.ui.metronome

import androidx.lifecycle.Observer
import com.fendebex.pulse.services.setBpm
import com.fendebex.pulse.ui.metronome.metro.MetronomeViewModel
import com.fendebex.pulse.utilities.MetronomeConfigChangeSource

class LoadBpmObserver(private val model: MetronomeViewModel, private val activity: MainActivity) :
    Observer<Float?> {
    override fun onChanged(bpm: Float?) {
        if (model.currentTabPosition == model.LOAD_PAGE) {
            if (model.isBpmFromService) {
                // Clearing the flag means only the next change is skipped.
                model.isBpmFromService = false
            } else {
                if (activity.mainService != null) {
                    // Sends model.loadBpm rather than the observed bpm argument.
                    activity.mainService!!.setBpm(
                        model.loadBpm.value!!,
                        MetronomeConfigChangeSource.FROM_VIEW
                    )
                }
            }
        }
    }
}
