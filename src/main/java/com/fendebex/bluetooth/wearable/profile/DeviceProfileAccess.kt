/*
 * Ways a profile value is reached: advertisement, GATT read, write and notify combinations, pulse
 * channels, or NONE.
 */
package com.fendebex.bluetooth.wearable.profile

enum class DeviceProfileAccess {
    ADVERTISEMENT,
    GATT_READ,
    GATT_NOTIFY,
    GATT_WRITE_NOTIFY,
    GATT_READ_NOTIFY,
    GATT_READ_WRITE,
    GATT_READ_WRITE_NOTIFY,
    PULSE_NOTIFICATION,
    PULSE_REQUEST_RESPONSE,
    NONE,
}
