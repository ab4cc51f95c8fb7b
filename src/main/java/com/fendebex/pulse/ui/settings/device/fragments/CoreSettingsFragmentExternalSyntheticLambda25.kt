/*
 * Hands each ActivityResult delivered to this AndroidX ActivityResultCallback, together with the
 * fragment kept in f$0, to a static CoreSettingsFragment method, and returns nothing to the
 * caller.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

class CoreSettingsFragmentExternalSyntheticLambda25(coreSettingsFragment: CoreSettingsFragment) : ActivityResultCallback<ActivityResult> {
    @JvmField
    val `f$0`: CoreSettingsFragment = coreSettingsFragment

    override fun onActivityResult(obj: ActivityResult) {
        CoreSettingsFragment.`$r8$lambda$CQ9ULit4NPQ4HFoonJc0zUuuju4`(this.`f$0`, obj)
    }
}
