/*
 * Sets the visibility transition's target to true; nothing here suspends.
 */
package com.fendebex.commons.ui.dialogs

import androidx.compose.animation.core.MutableTransitionState

internal suspend fun setPromptVisible(visibility: MutableTransitionState<Boolean>) {
    visibility.targetState = true
}
