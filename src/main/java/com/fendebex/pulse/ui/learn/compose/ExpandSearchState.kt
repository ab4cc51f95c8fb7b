/*
 * Calls expand on the given search state from a coroutine.
 */
package com.fendebex.pulse.ui.learn.compose

import com.fendebex.commons.ui.search.FendebexSearchState

/**
 * Expands the search.
 */
suspend fun expandSearchState(searchState: FendebexSearchState) {
    searchState.expand()
}
