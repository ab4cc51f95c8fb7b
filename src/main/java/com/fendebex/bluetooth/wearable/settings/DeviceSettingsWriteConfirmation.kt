/*
 * Lists two confirmation modes for settings writes: write response plus readback, or none.
 */
package com.fendebex.bluetooth.wearable.settings

enum class DeviceSettingsWriteConfirmation {
    WRITE_RESPONSE_AND_READBACK,
    NONE
}
