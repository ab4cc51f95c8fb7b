package com.fendebex.bluetooth.wearable.settings

/** Lifecycle of typed device-settings operations for the connected generation. */
enum class DeviceSettingsStatus {
    /** No ready, supported device generation is available. */
    UNAVAILABLE,

    /** The active generation is ready and can be read. */
    IDLE,

    /** A generation-validated read is in progress. */
    READING,

    /** A generation-validated write is in progress. */
    WRITING,

    /** The active generation has a complete snapshot. */
    READY,

    /** The most recent operation reached a typed failure. */
    FAILED,
}
