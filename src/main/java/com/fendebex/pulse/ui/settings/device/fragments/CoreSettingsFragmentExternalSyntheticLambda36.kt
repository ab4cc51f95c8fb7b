package com.fendebex.pulse.ui.settings.device.fragments

/**
 * Wraps a CoreSettingsFragment static method as a Function1, calling it with the fragment in f$0
 * and the nullable Int and returning its result.
 */
class CoreSettingsFragmentExternalSyntheticLambda36(coreSettingsFragment: CoreSettingsFragment) : Function1<Int?, Any?> {
    @JvmField
    val `f$0`: CoreSettingsFragment = coreSettingsFragment

    override fun invoke(obj: Int?): Any? {
        return CoreSettingsFragment.`$r8$lambda$9s9DJpqV5ns4YSfKGp_ib414nCg`(this.`f$0`, obj)
    }
}
