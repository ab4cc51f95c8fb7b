/*
 * Zero-argument callback that calls a static CoreSettingsFragment handler with the captured
 * fragment and returns its result.
 */
package com.fendebex.pulse.ui.settings.device.fragments

class CoreSettingsFragmentExternalSyntheticLambda40(val fragment: CoreSettingsFragment) : Function0<Any?> {
    override fun invoke(): Any? {
        return CoreSettingsFragment.`$r8$lambda$tkRQZNIqQXBF3FF7_8oKuVOfuZA`(this.fragment)
    }
}
