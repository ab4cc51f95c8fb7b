/*
 * Holds one CoreSettingsFragment and, on invoke, forwards it plus the nullable Int argument to a
 * static method, returning whatever that method yields.
 */
package com.fendebex.pulse.ui.settings.device.fragments

class CoreSettingsFragmentExternalSyntheticLambda15(coreSettingsFragment: CoreSettingsFragment) : Function1<Int?, Any?> {
    @JvmField
    val `f$0`: CoreSettingsFragment = coreSettingsFragment

    override fun invoke(obj: Int?): Any? {
        return CoreSettingsFragment.`$r8$lambda$c7tjfftFq1qqQIBlzDwXZjtBJbM`(this.`f$0`, obj)
    }
}
