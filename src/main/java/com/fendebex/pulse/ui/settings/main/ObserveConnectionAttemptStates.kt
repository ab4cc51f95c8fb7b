/*
 * Relays connection-attempt states to the fragment. Each emission is a collection, and its
 * snapshots are handled one by one in iteration order.
 */
package com.fendebex.pulse.ui.settings.main

import com.fendebex.devices.events.DeviceEventHub

internal suspend fun SettingsDeviceConnectionFragment.observeConnectionAttemptStates() {
    DeviceEventHub.connectionAttemptStates.collect { snapshots ->
        snapshots.forEach { snapshot ->
            handleConnectionAttemptState(snapshot)
        }
    }
}
