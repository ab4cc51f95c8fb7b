/*
 * Wraps four MutableStates (include and exclude preview indices and dragging flags) in a
 * no-argument function object, so invoking it or calling clearPreviews passes all four, in that
 * order, to clearDropPreviews.
 */
package com.fendebex.home.v4.compose

import androidx.compose.runtime.MutableState

internal class ClearDropPreviewsAction(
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
