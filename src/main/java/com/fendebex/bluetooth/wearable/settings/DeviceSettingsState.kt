/*
 * Pairs a settings status, which defaults to unavailable, with an optional latest snapshot and an
 * optional last failure.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleFailure

data class DeviceSettingsState(
    val status: DeviceSettingsStatus = DeviceSettingsStatus.UNAVAILABLE,
    val snapshot: DeviceSettingsSnapshot? = null,
    val lastFailure: BleFailure? = null,
)
