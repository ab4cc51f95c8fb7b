/*
 * Holds the same four MutableStates as ClearDropPreviewsAction and behaves the same way: invoke
 * calls clearPreviews, which forwards the include index, exclude index, include dragging and
 * exclude dragging states to clearDropPreviews.
 */
package com.fendebex.home.v4.compose

import androidx.compose.runtime.MutableState

internal class ClearDropPreviewsActionSecond(
    private val cardIncludePreviewIndex: MutableState<Int>,
    private val cardExcludePreviewIndex: MutableState<Int>,
    private val cardIncludeDragging: MutableState<Boolean>,
    private val cardExcludeDragging: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        clearPreviews()
    }

    fun clearPreviews() {
        clearDropPreviews(
            cardIncludePreviewIndex,
            cardExcludePreviewIndex,
            cardIncludeDragging,
            cardExcludeDragging
        )
    }
}
