/*
 * Suspend wrapper that only calls expand on the given search state.
 */
package com.fendebex.commons.ui.search

internal suspend fun expandSearchState(state: FendebexSearchState) {
  state.expand()
}
