/*
 * Exposes one argument-free navigation action, leading from the category detail screen to the
 * content detail screen.
 */
package com.fendebex.pulse.ui.learn

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.fendebex.pulse.R

class CategoryDetailFragmentDirections private constructor() {
    companion object {
        fun actionCategoryDetailFragmentToContentDetailFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_categoryDetailFragment_to_contentDetailFragment)
    }
}
