/*
 * Supplies one argument-free navigation action from the core2 detail screen, wrapped as
 * NavDirections holding only its action id; the class itself cannot be instantiated.
 */
package com.fendebex.home.ui.details.core2.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.fendebex.home.R

class Core2DetailFragmentDirections private constructor() {
    companion object {
        fun actionFragmentCore2DetailsToFragmentMagneticTuneDetails(): NavDirections = ActionOnlyNavDirections(
            R.id.action_fragmentCore2Details_to_fragmentMagneticTuneDetails
        )
    }
}
