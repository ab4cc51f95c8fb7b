/*
 * Passes each connection-attempt failure event from the device event hub to the fragment
 * unchanged, one at a time.
 */
package com.fendebex.pulse.ui.settings.main

import com.fendebex.devices.events.DeviceEventHub

internal suspend fun SettingsDeviceConnectionFragment.observeConnectionAttemptFailureEvents() {
    DeviceEventHub.connectionAttemptFailureEvents.collect { event ->
        handleConnectionAttemptFailure(event)
    }
}
