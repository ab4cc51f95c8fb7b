/*
 * Wraps the single argument-free navigation action from the instructor detail screen to content
 * detail; DetailInstructorFragment navigates with the same action id directly.
 */
package com.fendebex.pulse.ui.learn

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.fendebex.pulse.R

class DetailInstructorFragmentDirections private constructor() {
    companion object {
        fun actionDetailInstructorFragmentToContentDetailFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_detailInstructorFragment_to_contentDetailFragment)
    }
}
