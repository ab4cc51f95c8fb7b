/*
 * Lets a CoreSettingsFragment static method serve as an Int-to-Any function, with the fragment
 * fixed at construction passed first and the argument second.
 */
package com.fendebex.pulse.ui.settings.device.fragments

class CoreSettingsFragmentExternalSyntheticLambda38(coreSettingsFragment: CoreSettingsFragment) : Function1<Int?, Any?> {
    @JvmField
    val `f$0`: CoreSettingsFragment = coreSettingsFragment

    override fun invoke(obj: Int?): Any? {
        return CoreSettingsFragment.`$r8$lambda$y_e5a6aslnMWOJ_yuqy9K7mSK8s`(this.`f$0`, obj)
    }
}
