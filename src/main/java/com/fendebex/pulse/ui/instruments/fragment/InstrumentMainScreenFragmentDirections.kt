/*
 * Exposes the one navigation action from the instrument main screen to the instrument type screen
 * as NavDirections for a NavController to follow.
 */
package com.fendebex.pulse.ui.instruments.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.fendebex.pulse.R

class InstrumentMainScreenFragmentDirections private constructor() {
    companion object {
        fun actionFragmentInstrumentMainScreenToFragmentInstrumentType(): NavDirections =
            ActionOnlyNavDirections(R.id.action_fragmentInstrumentMainScreen_to_fragmentInstrumentType)
    }
}
