/*
 * Sends a loaded preset rhythm to the metronome service in preset mode, then updates the setlist
 * controller data and the metronome pill.
 */
package com.fendebex.pulse.ui.metronome

import androidx.lifecycle.Observer
import com.fendebex.devices.Rhythm
import com.fendebex.pulse.services.setLoadRhythm
import com.fendebex.pulse.services.setPresetMode
import com.fendebex.pulse.ui.metronome.metro.MetronomeViewModel

class PresetRhythmObserver(private val model: MetronomeViewModel, private val activity: MainActivity) :
    Observer<Rhythm?> {
    override fun onChanged(rhythm: Rhythm?) {
        // Either selectedPage being 1 or the load tab being current is enough to proceed.
        if (model.selectedPage == 1 || model.currentTabPosition == model.LOAD_PAGE) {
            if (activity.mainService != null) {
                activity.mainService!!.setPresetMode(true)
                if (rhythm != null) {
                    activity.mainService!!.setLoadRhythm(
                        rhythm,
                        model.setLoadRhythmToMetronome
                    )
                }
                // The flag passed with the rhythm is reset after every change, null rhythm
                // included, so it covers only one update.
                model.setLoadRhythmToMetronome = false
                activity.checkAndSendSetlistControllerData()
                // Refresh the metronome pill state
                activity.metronomePillStateSource?.refresh()
            }
        }
    }
}
