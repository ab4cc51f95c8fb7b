/*
 * Pops the settings navigation back stack, and finishes the host activity when nothing can be
 * popped.
 */
package com.fendebex.pulse.ui.settings.navigation

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

internal fun Fragment.navigateBackFromSettings() {
    if (!findNavController().popBackStack()) {
        activity?.finish()
    }
}
