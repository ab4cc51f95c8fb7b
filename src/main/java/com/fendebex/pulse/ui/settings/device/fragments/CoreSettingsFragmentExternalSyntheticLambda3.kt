/*
 * Binds the fragment given to the constructor to a static CoreSettingsFragment method, so callers
 * supply only the nullable Int and receive the result back.
 */
package com.fendebex.pulse.ui.settings.device.fragments

class CoreSettingsFragmentExternalSyntheticLambda3(coreSettingsFragment: CoreSettingsFragment) : Function1<Int?, Any?> {
    @JvmField
    val `f$0`: CoreSettingsFragment = coreSettingsFragment

    override fun invoke(obj: Int?): Any? {
        return CoreSettingsFragment.`$r8$lambda$b0HYM3gsQM4zxN_MWJHJmdkyYvI`(this.`f$0`, obj)
    }
}
