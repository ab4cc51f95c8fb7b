/*
 * While the compose tab is showing, switches the service out of preset mode, sends it the new
 * compose rhythm, then refreshes the metronome pill.
 */
package com.fendebex.pulse.ui.metronome

import androidx.lifecycle.Observer
import com.fendebex.devices.Rhythm
import com.fendebex.pulse.services.setComposeRhythm
import com.fendebex.pulse.services.setPresetMode
import com.fendebex.pulse.ui.metronome.metro.MetronomeViewModel

class ComposeRhythmObserver (private val model: MetronomeViewModel, private val activity: MainActivity):
    Observer<Rhythm?> {
    override fun onChanged(rhythm: Rhythm?) {
        if (model.currentTabPosition == model.COMPOSE_PAGE) {
            if (activity.mainService != null) {
                // Preset mode is turned off even when the rhythm is null; only the rhythm push is
                // skipped.
                activity.mainService!!.setPresetMode(false)
                if (rhythm != null) {
                    activity.mainService!!.setComposeRhythm(rhythm, true)
                }
                // Refresh the metronome pill state
                activity.metronomePillStateSource?.refresh()
            }
        }
    }
}
