/*
 * Adapts a one-argument callback by casting its value to Int and forwarding it, with the fragment,
 * to a static CoreSettingsFragment handler.
 */
package com.fendebex.pulse.ui.settings.device.fragments

class CoreSettingsFragmentExternalSyntheticLambda41(val fragment: CoreSettingsFragment) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return CoreSettingsFragment.`$r8$lambda$2SeJcK5gBSBmwCuxT6Hzuxr4Mxo`(this.fragment, value as Int)
    }
}
