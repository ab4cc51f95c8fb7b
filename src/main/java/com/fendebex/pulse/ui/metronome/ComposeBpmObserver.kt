/*
 * Pushes compose-page BPM edits to the metronome service and saves them as the last set BPM; a
 * change that came from the service is consumed once and not sent back.
 */
package com.fendebex.pulse.ui.metronome

import androidx.lifecycle.Observer
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.services.setBpm
import com.fendebex.pulse.ui.metronome.metro.MetronomeViewModel
import com.fendebex.pulse.utilities.MetronomeConfigChangeSource

class ComposeBpmObserver(private val model: MetronomeViewModel, private val activity: MainActivity):
    Observer<Float?> {
    override fun onChanged(bpm: Float?) {
        // Changes that arrive while another tab is shown are dropped.
        if (model.currentTabPosition == model.COMPOSE_PAGE) {
            // ignore a bpm change that came from the service
            if (model.isBpmFromService) {
                model.isBpmFromService = false
            } else if (activity.mainService != null) {
                // Reads model.composeBpm rather than the bpm argument; both the saved preference
                // and the service get that value.
                SharedPreferencesUtils.setFloat(
                    activity,
                    "last_set_bpm",
                    model.composeBpm.value!!
                )
                activity.mainService!!.setBpm(
                    model.composeBpm.value!!,
                    MetronomeConfigChangeSource.FROM_VIEW
                )
            }
        }
    }
}
