/*
 * Forwards device events to an activity: each of six hub streams is collected in its own coroutine
 * in the given scope, and each payload goes to the matching BaseActivity callback. Collection runs
 * until the scope is cancelled or a stream completes, so the caller's scope sets its lifetime.
 */
package com.fendebex.pulse.ui.base

import com.fendebex.devices.events.DeviceEventHub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun BaseActivity.collectDeviceEvents(scope: CoroutineScope) {
    // Each stream needs its own launch because collect suspends until that stream ends, so a
    // shared coroutine would never reach the later streams.
    scope.launch {
        DeviceEventHub.connectionEvents.collect { payload ->
            onDeviceConnected(payload)
        }
    }
    scope.launch {
        DeviceEventHub.disconnectionEvents.collect { payload ->
            onDeviceDisconnected(payload)
        }
    }
    scope.launch {
        DeviceEventHub.reconnectionFailedEvents.collect { payload ->
            onReconnectionFailed(payload)
        }
    }
    scope.launch {
        DeviceEventHub.connectionAttemptFailureEvents.collect { payload ->
            onConnectionAttemptFailure(payload)
        }
    }
    scope.launch {
        DeviceEventHub.deviceLowBatteryEvents.collect { payload ->
            onDeviceLowBattery(payload)
        }
    }
    scope.launch {
        DeviceEventHub.disconnectionPowerOffEvents.collect { payload ->
            onDisconnectionPowerOff(payload)
        }
    }
}
