/*
 * Suspends while collecting peer-count events from AbletonLinkEventHub, routing each value through
 * a NumPeersCollector bound to the fragment.
 */
package com.fendebex.pulse.ui.settings.main

import com.fendebex.pulse.ui.settings.app.abletonlink.AbletonLinkEventHub

internal class NumPeersEventCollection(
    private val fragment: SettingsFragment,
) {
    suspend operator fun invoke() {
        AbletonLinkEventHub.numPeersEvents.collect(NumPeersCollector(fragment))
    }
}
