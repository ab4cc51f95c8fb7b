/*
 * Forwards an Int callback value, together with the captured fragment, to a static
 * CoreSettingsFragment handler. Null or non-Int values fail the cast.
 */
package com.fendebex.pulse.ui.settings.device.fragments

class CoreSettingsFragmentExternalSyntheticLambda39(val fragment: CoreSettingsFragment) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return CoreSettingsFragment.`$r8$lambda$VZGm1jOLdf_zc2XQG238ZcAshjQ`(this.fragment, value as Int)
    }
}
