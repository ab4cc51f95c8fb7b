/*
 * Suspends for as long as the hub's connection-failure flow runs, passing each event to a
 * collector that holds the same optimistic-state map and update token.
 */
package com.fendebex.pulse.ui.settings.main

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.fendebex.devices.events.DeviceEventHub

private class ConnectionAttemptFailureSubscription(
    private val optimisticDeviceStatesDelegate: MutableState<Map<String, Int>>,
    private val deviceUpdateTokenDelegate: MutableIntState,
) {
    suspend fun run() {
        DeviceEventHub.connectionAttemptFailureEvents.collect(
            ConnectionAttemptFailureCollector(optimisticDeviceStatesDelegate, deviceUpdateTokenDelegate),
        )
    }
}
