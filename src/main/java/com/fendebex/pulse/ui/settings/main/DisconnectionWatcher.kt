package com.fendebex.pulse.ui.settings.main

import com.fendebex.devices.events.DeviceEventHub

/**
 * Feeds the fragment every disconnection for as long as watch runs.
 */
internal class DisconnectionWatcher(
    private val fragment: SettingsDeviceConnectionFragment
) {
    // The shared flow never completes, so this suspends until the coroutine is cancelled.
    suspend fun watch() {
        DeviceEventHub.disconnectionEvents.collect(DisconnectionCollector(fragment))
    }
}
