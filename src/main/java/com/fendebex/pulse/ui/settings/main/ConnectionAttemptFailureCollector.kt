/*
 * On a failed connection attempt, drops that device's optimistic state and increments an update
 * token so that readers of either state see a change.
 */
package com.fendebex.pulse.ui.settings.main

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.fendebex.devices.events.DeviceEventHub
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionAttemptFailureCollector(
    private val optimisticDeviceStatesDelegate: MutableState<Map<String, Int>>,
    private val deviceUpdateTokenDelegate: MutableIntState,
) : FlowCollector<DeviceEventHub.ConnectionAttemptFailurePayload> {
    override suspend fun emit(payload: DeviceEventHub.ConnectionAttemptFailurePayload) {
        // If the Android bond is gone, both states are left untouched.
        if (!payload.androidBondStillPresent) return
        // Keys are compared case-insensitively, so a payload of "aa:bb" also removes an "AA:BB"
        // entry.
        val filtered = optimisticDeviceStatesDelegate.value
            .filterKeys { !it.equals(payload.macAddress, ignoreCase = true) }
        optimisticDeviceStatesDelegate.value = filtered
        val token = deviceUpdateTokenDelegate.intValue
        deviceUpdateTokenDelegate.intValue = token + 1
    }
}
