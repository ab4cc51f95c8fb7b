package com.fendebex.pulse.ui.settings.device.fragments

/**
 * Binds the fragment given to the constructor to a static CoreSettingsFragment method, so callers
 * supply only the nullable Int and receive the result back.
 */
class CoreSettingsFragmentExternalSyntheticLambda35(coreSettingsFragment: CoreSettingsFragment) : Function1<Int?, Any?> {
    @JvmField
    val `f$0`: CoreSettingsFragment = coreSettingsFragment

    override fun invoke(obj: Int?): Any? {
        return CoreSettingsFragment.`$r8$lambda$pyx9zacqjFWn3EQWmANgbFbHWRw`(this.`f$0`, obj)
    }
}
