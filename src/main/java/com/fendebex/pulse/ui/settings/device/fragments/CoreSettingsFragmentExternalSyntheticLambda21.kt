/*
 * Receives a Parse GetFileCallback completion and hands the fragment held in f$0, the File and the
 * ParseException, both typed nullable, to a static CoreSettingsFragment method.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import com.parse.GetFileCallback
import com.parse.ParseException
import java.io.File

class CoreSettingsFragmentExternalSyntheticLambda21(coreSettingsFragment: CoreSettingsFragment) : GetFileCallback {
    @JvmField
    val `f$0`: CoreSettingsFragment = coreSettingsFragment

    override fun done(file: File?, parseException: ParseException?) {
        CoreSettingsFragment.`$r8$lambda$s_ZSr6eU6EPzMcwDOHGleO3IZZI`(this.`f$0`, file, parseException)
    }
}
