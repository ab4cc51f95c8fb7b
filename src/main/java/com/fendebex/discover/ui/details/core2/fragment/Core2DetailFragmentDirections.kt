/*
 * Supplies the one navigation action, carrying no arguments, from the Core2 details screen to the
 * magnetic tune details screen; callers reach it through the companion factory.
 */
package com.fendebex.discover.ui.details.core2.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.fendebex.discover.R

class Core2DetailFragmentDirections private constructor() {
    companion object {
        fun actionFragmentCore2DetailsToFragmentMagneticTuneDetails(): NavDirections = ActionOnlyNavDirections(
                R.id.action_fragmentCore2Details_to_fragmentMagneticTuneDetails)
    }
}
