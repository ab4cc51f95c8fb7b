/*
 * Reacts to each user-details change signal, which carries no data, by refreshing the fragment's
 * settings home state.
 */
package com.fendebex.pulse.ui.settings.main

import kotlinx.coroutines.flow.FlowCollector

internal class UserDetailsChangedCollector(
    private val fragment: SettingsFragment,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        fragment.refreshSettingsHomeState()
    }
}
