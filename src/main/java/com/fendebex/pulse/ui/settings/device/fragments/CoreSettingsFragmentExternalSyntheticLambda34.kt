/*
 * Forwards the nullable Int alone to a static CoreSettingsFragment method and returns its result,
 * holding no fragment.
 */
package com.fendebex.pulse.ui.settings.device.fragments

class CoreSettingsFragmentExternalSyntheticLambda34 : Function1<Int?, Any?> {

    override fun invoke(obj: Int?): Any? {
        return CoreSettingsFragment.`$r8$lambda$YdlQAVxW_Se4SMRJkPz1MsJlNAU`(obj)
    }
}
