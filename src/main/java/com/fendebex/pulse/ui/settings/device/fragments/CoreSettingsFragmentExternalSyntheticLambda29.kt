/*
 * Each invoke passes the captured fragment and the Int, null included, to a static
 * CoreSettingsFragment method and returns that method's result unchanged.
 */
package com.fendebex.pulse.ui.settings.device.fragments

class CoreSettingsFragmentExternalSyntheticLambda29(coreSettingsFragment: CoreSettingsFragment) : Function1<Int?, Any?> {
    @JvmField
    val `f$0`: CoreSettingsFragment = coreSettingsFragment

    override fun invoke(obj: Int?): Any? {
        return CoreSettingsFragment.`$r8$lambda$Xn6L5fopiwwb_o5DA2mJdGXARRo`(this.`f$0`, obj)
    }
}
