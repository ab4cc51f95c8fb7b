/*
 * Contract for reporting wearable events: a device type's first connection, plus its firmware
 * version and hardware revision strings.
 */
package com.fendebex.analytics.contracts

import com.fendebex.devices.constants.SbDeviceType

interface WearableAnalytics {
    fun trackSbDeviceFirstConnection(sbDeviceType: SbDeviceType)
    fun trackFirmwareVersion(firmwareVersion: String, sbDeviceType: SbDeviceType)
    fun trackHardwareRevision(hardwareRevision: String, sbDeviceType: SbDeviceType)
}
