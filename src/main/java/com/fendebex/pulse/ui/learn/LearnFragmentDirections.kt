/*
 * Supplies navigation directions from the learn screen to the content detail, instructor detail
 * and category detail destinations; each carries only an action id and no arguments.
 */
package com.fendebex.pulse.ui.learn

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.fendebex.pulse.R

/**
 * The private constructor leaves the companion's factory methods as the only way in.
 */
class LearnFragmentDirections private constructor() {
    companion object {
        fun actionLearnFragmentToContentDetailFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_learnFragment_to_contentDetailFragment)

        fun actionLearnFragmentToDetailInstructorFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_learnFragment_to_detailInstructorFragment)

        fun actionLearnFragmentToCategoryDetailFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_learnFragment_to_categoryDetailFragment)
    }
}
