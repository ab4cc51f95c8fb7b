/*
 * Provides the single navigation action from wearable sync to the instrument type screen. It is
 * returned as argument-free NavDirections for a NavController.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.fendebex.pulse.R

class WearableSyncFragmentDirections private constructor() {
    companion object {
        fun actionFragmentWearableSyncToFragmentInstrumentType(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_fragmentWearableSync_to_fragmentInstrumentType)
        }
    }
}
