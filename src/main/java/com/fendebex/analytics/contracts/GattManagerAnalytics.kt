/*
 * Declares analytics callbacks for a device's first connection and for its reported firmware
 * version and hardware revision, each keyed by device type.
 */
package com.fendebex.analytics.contracts

import com.fendebex.devices.constants.SbDeviceType

interface GattManagerAnalytics {
    fun trackSbDeviceFirstConnection(sbDeviceType: SbDeviceType)

    fun trackFirmwareVersion(firmwareVersion: String, sbDeviceType: SbDeviceType)

    fun trackHardwareRevision(hardwareRevision: String, sbDeviceType: SbDeviceType)
}
