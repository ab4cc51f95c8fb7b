/*
 * Casts its single argument to Int and calls a static CoreSettingsFragment handler with the
 * fragment and that value.
 */
package com.fendebex.pulse.ui.settings.device.fragments

class CoreSettingsFragmentExternalSyntheticLambda9(val fragment: CoreSettingsFragment) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return CoreSettingsFragment.`$r8$lambda$fV_7CUte7X0NPTRBzJn0dXaW4ps`(this.fragment, value as Int)
    }
}
