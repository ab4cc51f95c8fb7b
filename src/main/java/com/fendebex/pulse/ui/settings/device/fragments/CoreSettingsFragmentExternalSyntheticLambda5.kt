/*
 * Runnable that passes the captured fragment to a static CoreSettingsFragment handler when run.
 */
package com.fendebex.pulse.ui.settings.device.fragments

class CoreSettingsFragmentExternalSyntheticLambda5(val fragment: CoreSettingsFragment) : Runnable {
    override fun run() {
        CoreSettingsFragment.`$r8$lambda$NZIxKp2ydJoHnpBaTmT4GBvcFLk`(this.fragment)
    }
}
