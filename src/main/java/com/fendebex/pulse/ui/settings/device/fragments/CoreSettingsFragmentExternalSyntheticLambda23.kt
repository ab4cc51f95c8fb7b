/*
 * Passes each Parse progress value to a static CoreSettingsFragment method without holding any
 * fragment instance.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import com.parse.ProgressCallback

class CoreSettingsFragmentExternalSyntheticLambda23 : ProgressCallback {

    override fun done(num: Int?) {
        CoreSettingsFragment.`$r8$lambda$4qImQ9Ba91jf2yNVsiy93IQMgXo`(num)
    }
}
