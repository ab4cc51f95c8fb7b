/*
 * Declares suspending Bluetooth LE settings operations for a Pulse wearable, with current settings
 * observable through a StateFlow.
 */
package com.fendebex.bluetooth.wearable.settings.pulse

import com.fendebex.bluetooth.transport.BleResult
import kotlinx.coroutines.flow.StateFlow

interface PulseWearableDeviceSettings {
    val state: StateFlow<PulseDeviceSettingsState>

    /**
     * The returned snapshot also carries both generation counters.
     */
    suspend fun refreshStatusLight(): BleResult<PulseStatusLightSnapshot>

    /**
     * Each write yields a receipt inside BleResult rather than the changed value.
     */
    suspend fun setStatusLightEnabled(
        enabled: Boolean,
    ): BleResult<PulseDeviceSettingsWriteReceipt>

    suspend fun setDeviceName(
        name: String,
    ): BleResult<PulseDeviceSettingsWriteReceipt>

    suspend fun setInteractionAccess(
        access: PulseInteractionAccess,
    ): BleResult<PulseDeviceSettingsWriteReceipt>
}
