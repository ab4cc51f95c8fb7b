/*
 * Lets a CoreSettingsFragment static method serve as an Int-to-Any function, with the fragment
 * fixed at construction passed first and the argument second.
 */
package com.fendebex.pulse.ui.settings.device.fragments

class CoreSettingsFragmentExternalSyntheticLambda32(coreSettingsFragment: CoreSettingsFragment) : Function1<Int?, Any?> {
    @JvmField
    val `f$0`: CoreSettingsFragment = coreSettingsFragment

    override fun invoke(obj: Int?): Any? {
        return CoreSettingsFragment.`$r8$lambda$OpZB8rfOfYziCPyibcyTTxUj12M`(this.`f$0`, obj)
    }
}
