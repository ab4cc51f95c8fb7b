/*
 * Passes each scan state to the fragment as two flags: whether scanning is active and whether it
 * failed.
 */
package com.fendebex.pulse.ui.settings.main

import com.fendebex.devices.events.DeviceEventHub

internal suspend fun SettingsDeviceConnectionFragment.observeScanStateEvents() {
    DeviceEventHub.scanStateEvents.collect { state ->
        handleScanState(state.isScanning, state.didFail)
    }
}
