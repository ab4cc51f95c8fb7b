/*
 * Keeps two lazy-list item lambdas as object fields, so each is built once and the same instance
 * is reused on every recomposition.
 */
package com.fendebex.pulse.ui.navigation

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Static composable cache for fixed navigation editor slots.
 */
internal object ComposableSingletonsMainNavigationEditor {
    /**
     * Draws a spacer between editor sections at NAVIGATION_EDITOR_SECTION_SPACING height.
     */
    val sectionSpacer1: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.height(NAVIGATION_EDITOR_SECTION_SPACING))
    }

    /**
     * A separate instance with the same height.
     */
    val sectionSpacer2: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.height(NAVIGATION_EDITOR_SECTION_SPACING))
    }
}
