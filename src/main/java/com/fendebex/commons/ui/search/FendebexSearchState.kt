/*
 * Holds a search bar's state: the typed query lives in a TextFieldState and the expanded or
 * collapsed position in a SearchBarState. An option can empty the query when the bar closes.
 * rememberFendebexSearchState builds and remembers both states and wraps them in one object.
 * Callers read query, isExpanded and isVisible, and call expand and collapse from a coroutine. A
 * flag is set when expansion starts and cleared on the first collapse, so the query reset happens
 * at most once per opening.
 */
package com.fendebex.commons.ui.search

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.material3.MotionScheme
import androidx.compose.material3.SearchBarState
import androidx.compose.material3.SearchBarValue
import androidx.compose.material3.rememberContainedSearchBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember

@Stable
class FendebexSearchState internal constructor(
    internal val textFieldState: TextFieldState,
    internal val searchBarState: SearchBarState,
    val clearQueryOnClose: Boolean
) {
    // Ensures the collapse handling runs only once per expansion
    private var dismissalHandled = true

    /**
     * The text is read fresh on each access. The setter writes only when the value differs, so
     * assigning the current text leaves the cursor where it is.
     */
    var query: String
        get() = textFieldState.text.toString()
        set(value) {
            if (value != query) {
                textFieldState.setTextAndPlaceCursorAtEnd(value)
            }
        }

    val isExpanded: Boolean
        get() = searchBarState.targetValue == SearchBarValue.Expanded

    /**
     * This is still true while the bar animates closed, because targetValue is already Collapsed
     * while currentValue is still Expanded.
     */
    val isVisible: Boolean
        get() = isExpanded || searchBarState.currentValue == SearchBarValue.Expanded

    suspend fun expand() {
        onExpansionStarted()
        searchBarState.animateToExpanded()
    }

    suspend fun collapse() {
        searchBarState.animateToCollapsed()
        // This runs only after the collapse animation finishes, so the query is cleared once the
        // bar is already closed.
        onCollapsed()
    }

    internal fun onExpansionStarted() {
        dismissalHandled = false
    }

    internal fun onCollapsed() {
        // Repeated calls without a new onExpansionStarted return early. If expansion never
        // started, the query is not cleared.
        if (!dismissalHandled) {
            dismissalHandled = true
            if (clearQueryOnClose) {
                query = ""
            }
        }
    }
}

@Composable
fun rememberFendebexSearchState(
    useDefaultSpatialSpec: Boolean = false,
    initialQuery: String = "",
    initiallyExpanded: Boolean = false,
    clearQueryOnClose: Boolean = true
): FendebexSearchState {
    val textFieldState = rememberTextFieldState(initialQuery)
    val motionScheme = MotionScheme.expressive()
    val spatialAnimationSpec = if (useDefaultSpatialSpec) {
        motionScheme.defaultSpatialSpec<Float>()
    } else {
        motionScheme.fastSpatialSpec<Float>()
    }
    // remember keeps the first value, so a later change to initiallyExpanded does not move an
    // existing bar.
    val initialValue = remember {
        if (initiallyExpanded) SearchBarValue.Expanded else SearchBarValue.Collapsed
    }
    val searchBarState = rememberContainedSearchBarState(
        initialValue = initialValue,
        animationSpecForExpand = spatialAnimationSpec,
        animationSpecForCollapse = spatialAnimationSpec,
    )
    // A new wrapper is made only when one of these keys changes. The dismissal flag lives in the
    // wrapper, so a new wrapper starts with it set again.
    return remember(
        textFieldState,
        searchBarState,
        clearQueryOnClose,
    ) {
        FendebexSearchState(
            textFieldState = textFieldState,
            searchBarState = searchBarState,
            clearQueryOnClose = clearQueryOnClose
        )
    }
}
