/*
 * A single callback that implementers use to react when main navigation is reselected.
 */
package com.fendebex.pulse.ui.navigation

internal interface MainNavigationReselectHandler {
    fun onMainNavigationReselected()
}
