/*
 * Wraps a CoreSettingsFragment static method as a Function1, calling it with the fragment in f$0
 * and the nullable Int and returning its result.
 */
package com.fendebex.pulse.ui.settings.device.fragments

class CoreSettingsFragmentExternalSyntheticLambda19(coreSettingsFragment: CoreSettingsFragment) : Function1<Int?, Any?> {
    @JvmField
    val `f$0`: CoreSettingsFragment = coreSettingsFragment

    override fun invoke(obj: Int?): Any? {
        return CoreSettingsFragment.`$r8$lambda$lGDSTvnbX5g6Xx5ps_kxkXjrlXQ`(this.`f$0`, obj)
    }
}
