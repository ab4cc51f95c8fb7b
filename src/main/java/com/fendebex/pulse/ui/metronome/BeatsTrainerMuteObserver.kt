/*
 * Forwards mute changes to the connected metronome device, but only while the beats trainer
 * modifier is active with its by-time option selected; in every other mode the change is ignored.
 */
package com.fendebex.pulse.ui.metronome

import androidx.lifecycle.Observer
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption
import com.fendebex.pulse.ui.metronome.contextmenu.enums.MetronomeModifierType
import com.fendebex.pulse.ui.metronome.metro.MetronomeViewModel

class BeatsTrainerMuteObserver(private val model: MetronomeViewModel, private val activity: MainActivity) :
    Observer<Boolean> {
    override fun onChanged(isMuted: Boolean) {
        if (model.modifierType.value == MetronomeModifierType.BEATS_TRAINER
            && model.beatsTrainerOption.value == ContextMenuOption.BY_TIME) {
            // Nothing happens when mainService is null.
            activity.mainService?.setMetronomeDeviceMute(isMuted)
        }
    }
}
