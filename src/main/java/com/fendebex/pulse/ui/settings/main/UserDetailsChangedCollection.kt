/*
 * Suspends while collecting user-detail change events from UserEventHub, so each event triggers a
 * refresh of the fragment's settings home state.
 */
package com.fendebex.pulse.ui.settings.main

import com.fendebex.pulse.ui.user.UserEventHub

internal class UserDetailsChangedCollection(
    private val fragment: SettingsFragment,
) {
    suspend operator fun invoke() {
        UserEventHub.userDetailsChangedEvents.collect(UserDetailsChangedCollector(fragment))
    }
}
