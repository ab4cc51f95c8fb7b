/*
 * Wraps the action id action_fragmentAllSetList_to_fragmentSetList as argument-free NavDirections,
 * and the class itself cannot be instantiated.
 */
package com.fendebex.pulse.ui.library.setlists

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.fendebex.pulse.R

class AllSetlistsFragmentDirections private constructor() {
    companion object {
        fun actionFragmentAllSetListToFragmentSetList(): NavDirections = ActionOnlyNavDirections(R.id.action_fragmentAllSetList_to_fragmentSetList)
    }
}
