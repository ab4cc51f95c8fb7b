/*
 * Forwards the callback value, cast to Int, and the captured fragment to a static
 * CoreSettingsFragment handler. Null or non-Int input throws.
 */
package com.fendebex.pulse.ui.settings.device.fragments

class CoreSettingsFragmentExternalSyntheticLambda8(val fragment: CoreSettingsFragment) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return CoreSettingsFragment.`$r8$lambda$yKcmBX7JN3dHv0DVfkjqhwmImDM`(this.fragment, value as Int)
    }
}
