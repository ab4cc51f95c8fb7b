/*
 * Describes how one product exposes device settings and checks, at construction, that its fields
 * agree. A policy claiming consolidated snapshot support must use direct GATT read, write and
 * notify on a known characteristic. Its writes must be with response, confirmed by readback, and
 * it must carry no reason. Any other policy must give a non-blank unsupportedReason.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleWriteType

data class DeviceSettingsProductPolicy(
    val product: DeviceSettingsProduct,
    val consolidatedSnapshotSupported: Boolean,
    val transportPath: DeviceSettingsTransportPath,
    val characteristic: BleCharacteristic?,
    val supportsDirectRead: Boolean,
    val supportsNotifications: Boolean,
    val writeType: BleWriteType?,
    val writeConfirmation: DeviceSettingsWriteConfirmation,
    val unsupportedReason: String?,
) {
    init {
        // Any failed check throws IllegalArgumentException, so no instance violates these rules.
        if (consolidatedSnapshotSupported) {
            require(transportPath == DeviceSettingsTransportPath.DIRECT_GATT_READ_WRITE_NOTIFY)
            require(characteristic != null)
            require(supportsDirectRead)
            require(supportsNotifications)
            require(writeType == BleWriteType.WITH_RESPONSE)
            require(writeConfirmation == DeviceSettingsWriteConfirmation.WRITE_RESPONSE_AND_READBACK)
            require(unsupportedReason == null)
        } else {
            // Only the reason is checked here; characteristic, writeType and the other fields are
            // left unconstrained for unsupported products.
            require(!unsupportedReason.isNullOrBlank()) {
                "Unsupported settings policies require an explicit reason."
            }
        }
    }
}
