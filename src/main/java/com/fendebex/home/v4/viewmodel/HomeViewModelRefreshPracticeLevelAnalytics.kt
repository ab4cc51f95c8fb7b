/*
 * Delegates straight to refreshRows and does no other work.
 */
package com.fendebex.home.v4.viewmodel

internal fun HomeViewModel.refreshAfterPracticeLevelAnalytics() {
    refreshRows()
}
