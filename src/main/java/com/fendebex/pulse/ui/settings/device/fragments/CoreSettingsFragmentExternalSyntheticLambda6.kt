/*
 * Runnable holding both a FragmentActivity and the fragment. When run, it passes both to a static
 * CoreSettingsFragment handler, activity first.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import androidx.fragment.app.FragmentActivity

class CoreSettingsFragmentExternalSyntheticLambda6(val activity: FragmentActivity, val fragment: CoreSettingsFragment) : Runnable {
    override fun run() {
        CoreSettingsFragment.`$r8$lambda$PnkXfgZipo_RRYnNKG9eRrNkOkk`(this.activity, this.fragment)
    }
}
