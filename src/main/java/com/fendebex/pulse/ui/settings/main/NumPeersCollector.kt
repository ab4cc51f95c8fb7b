/*
 * Forwards each emitted peer count straight to the fragment's settings home view model through
 * setAbletonLinkPeersConnected.
 */
package com.fendebex.pulse.ui.settings.main

import kotlinx.coroutines.flow.FlowCollector

internal class NumPeersCollector(
    private val fragment: SettingsFragment,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        fragment.settingsHomeViewModel.setAbletonLinkPeersConnected(value)
    }
}
