/*
 * Forwards each device-unlocked event to the fragment, split into its unlocked flag and MAC
 * address.
 */
package com.fendebex.pulse.ui.settings.main

import com.fendebex.devices.events.DeviceEventHub

internal suspend fun SettingsDeviceConnectionFragment.observeDeviceUnlockedEvents() {
    DeviceEventHub.deviceUnlockedEvents.collect { event ->
        handleDeviceUnlocked(event.isUnlocked, event.macAddress)
    }
}
