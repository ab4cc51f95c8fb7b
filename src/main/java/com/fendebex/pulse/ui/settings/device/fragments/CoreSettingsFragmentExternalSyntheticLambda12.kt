/*
 * Routes each click to a static CoreSettingsFragment method, passing the fragment captured at
 * construction and the clicked View, and returns nothing to the caller.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import android.view.View

class CoreSettingsFragmentExternalSyntheticLambda12(coreSettingsFragment: CoreSettingsFragment) : View.OnClickListener {
    @JvmField
    val `f$0`: CoreSettingsFragment = coreSettingsFragment

    override fun onClick(view: View) {
        CoreSettingsFragment.`$r8$lambda$YTY_I1feWCkCnACo35KL9YnCvrU`(this.`f$0`, view)
    }
}
