/*
 * Access levels a settings field allows; fields default to READ_WRITE.
 */
package com.fendebex.bluetooth.wearable.settings

enum class DeviceSettingsFieldAccess {
    UNSUPPORTED,
    READ_PRESERVED,
    READ_WRITE,
}
