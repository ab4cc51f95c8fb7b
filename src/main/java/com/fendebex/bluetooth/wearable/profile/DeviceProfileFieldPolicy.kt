/*
 * One policy row: how a profile field is required and accessed, where it lives over GATT, and its
 * notification need.
 */
package com.fendebex.bluetooth.wearable.profile

import com.fendebex.bluetooth.transport.BleCharacteristic

internal data class DeviceProfileFieldPolicy(
    val field: DeviceProfileField,
    val requirement: DeviceProfileRequirement,
    val access: DeviceProfileAccess,
    val characteristic: BleCharacteristic? = null,
    val notificationRequirement: DeviceProfileNotificationRequirement = DeviceProfileNotificationRequirement.NONE,
)
