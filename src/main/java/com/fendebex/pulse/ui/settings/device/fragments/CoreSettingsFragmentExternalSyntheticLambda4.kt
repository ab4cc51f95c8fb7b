/*
 * Passes the callback value, cast to Int, and the captured fragment to a static
 * CoreSettingsFragment handler. The cast fails on null or non-Int values.
 */
package com.fendebex.pulse.ui.settings.device.fragments

class CoreSettingsFragmentExternalSyntheticLambda4(val fragment: CoreSettingsFragment) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return CoreSettingsFragment.`$r8$lambda$77nasiVmsetPsGPNubeXtVvf1PI`(this.fragment, value as Int)
    }
}
