/*
 * Function object that passes a destination picked from the main navigation overflow to the
 * activity's handler.
 */
package com.fendebex.pulse.ui.metronome

import com.fendebex.pulse.ui.navigation.MainNavigationDestination

internal class MainNavigationOverflowSelectAction(private val activity: MainActivity) :
    (MainNavigationDestination) -> Unit {
    override fun invoke(destination: MainNavigationDestination) {
        activity.onMainNavigationOverflowDestinationSelected(destination)
    }
}
