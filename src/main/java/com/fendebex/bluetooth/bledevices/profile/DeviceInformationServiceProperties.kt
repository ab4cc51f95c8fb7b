/*
 * Enumerates five device information properties plus a sixth entry, NO_PROPERTY.
 */
package com.fendebex.bluetooth.bledevices.profile

enum class DeviceInformationServiceProperties {
    MANUFACTURER,
    DEVICE_MODEL,
    FIRMWARE_REVISION,
    HARDWARE_REVISION,
    SOFTWARE_REVISION,
    NO_PROPERTY
}
