/*
 * Supplies the argument-free NavDirections for the input menu to interactions action; the private
 * constructor leaves only the companion factory.
 */
package com.fendebex.pulse.ui.settings.app.footpedal

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.fendebex.pulse.R

class FootPedalInputMenuFragmentDirections private constructor() {
  companion object {
    fun actionFragmentFootPedalInputMenuToFragmentFootPedalInteractions(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentFootPedalInputMenu_to_fragmentFootPedalInteractions)
  }
}
