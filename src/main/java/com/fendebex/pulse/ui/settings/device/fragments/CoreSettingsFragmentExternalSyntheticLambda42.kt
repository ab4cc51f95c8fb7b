/*
 * Casts the incoming value to Int and hands it, with the captured fragment, to a static
 * CoreSettingsFragment handler. Null throws.
 */
package com.fendebex.pulse.ui.settings.device.fragments

class CoreSettingsFragmentExternalSyntheticLambda42(val fragment: CoreSettingsFragment) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return CoreSettingsFragment.`$r8$lambda$WTuimwNGfqBIyJVidD14MJOUpRc`(this.fragment, value as Int)
    }
}
