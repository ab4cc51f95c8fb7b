/*
 * Function object that passes a selected main navigation destination to the activity's selection
 * handler.
 */
package com.fendebex.pulse.ui.metronome

import com.fendebex.pulse.ui.navigation.MainNavigationDestination

internal class MainNavigationSelectAction(private val activity: MainActivity) :
    (MainNavigationDestination) -> Unit {
    override fun invoke(destination: MainNavigationDestination) {
        activity.onMainNavigationDestinationSelected(destination)
    }
}
