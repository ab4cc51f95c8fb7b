package com.fendebex.pulse.ui.settings.device.fragments

/**
 * Holds one CoreSettingsFragment and, on invoke, forwards it plus the nullable Int argument to a
 * static method, returning whatever that method yields.
 */
class CoreSettingsFragmentExternalSyntheticLambda37(coreSettingsFragment: CoreSettingsFragment) : Function1<Int?, Any?> {
    @JvmField
    val `f$0`: CoreSettingsFragment = coreSettingsFragment

    override fun invoke(obj: Int?): Any? {
        return CoreSettingsFragment.`$r8$lambda$u5GjWFvmnU_EOQp5l25ztUFEZAI`(this.`f$0`, obj)
    }
}
