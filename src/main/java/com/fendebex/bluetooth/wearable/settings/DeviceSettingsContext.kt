/*
 * Bundles the device profile, firmware, product and settings policy. generation reads the
 * profile's connection and service generations, and bindToGeneration copies them into BLE
 * operation options as the expected generations, leaving the other options as they were.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot
import com.fendebex.bluetooth.wearable.profile.ProfileVersion

data class DeviceSettingsContext(
    val profile: DeviceProfileSnapshot,
    val firmware: ProfileVersion,
    val product: DeviceSettingsProduct,
    val policy: SupportedDeviceSettingsPolicy,
) {
    fun generation(): DeviceSettingsGeneration = DeviceSettingsGeneration(
        connection = profile.connectionGeneration,
        services = profile.serviceGeneration,
    )

    fun bindToGeneration(options: BleOperationOptions): BleOperationOptions {
        return options.copy(
            expectedConnectionGeneration = profile.connectionGeneration,
            expectedServiceGeneration = profile.serviceGeneration,
        )
    }
}
