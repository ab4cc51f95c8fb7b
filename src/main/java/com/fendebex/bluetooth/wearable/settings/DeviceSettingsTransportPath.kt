package com.fendebex.bluetooth.wearable.settings

/** Capability-selected transport path for device settings. */
enum class DeviceSettingsTransportPath {
    /** Core-family direct GATT read, write and notification. */
    DIRECT_GATT_READ_WRITE_NOTIFY,

    /** Pulse-only proprietary request/response command sequence. */
    PULSE_PROPRIETARY_REQUEST_RESPONSE,

    /** No supported transport path exists. */
    UNAVAILABLE,
}
