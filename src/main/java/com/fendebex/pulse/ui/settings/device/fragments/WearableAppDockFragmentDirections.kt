/*
 * Supplies the argument-free navigation action from the wearable app dock screen to the
 * fragmentMegnaticTuner destination as NavDirections.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.fendebex.pulse.R

class WearableAppDockFragmentDirections private constructor() {
    companion object {
        fun actionFragmentWearableAppDockToFragmentMegnaticTuner(): NavDirections =
            ActionOnlyNavDirections(R.id.action_fragmentWearableAppDock_to_fragmentMegnaticTuner)
    }
}
