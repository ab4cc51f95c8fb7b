/*
 * Wraps the single argument-free navigation action that leads from the content detail screen to
 * the instructor detail screen.
 */
package com.fendebex.pulse.ui.learn

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.fendebex.pulse.R

class ContentDetailFragmentDirections private constructor() {
    companion object {
        fun actionContentDetailFragmentToDetailInstructorFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_contentDetailFragment_to_detailInstructorFragment)
    }
}
