/*
 * Captures nothing and returns whatever a no-argument static CoreSettingsFragment handler returns.
 */
package com.fendebex.pulse.ui.settings.device.fragments

class CoreSettingsFragmentExternalSyntheticLambda7 : Function0<Any?> {
    override fun invoke(): Any? {
        return CoreSettingsFragment.`$r8$lambda$RPCVi1J2i43KbbmigpCpChxSCG8`()
    }
}
