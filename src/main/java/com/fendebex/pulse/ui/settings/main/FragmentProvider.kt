/*
 * Returns the fragment instance given at construction, unchanged, on every call.
 */
package com.fendebex.pulse.ui.settings.main

import androidx.fragment.app.Fragment

internal class FragmentProvider(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
