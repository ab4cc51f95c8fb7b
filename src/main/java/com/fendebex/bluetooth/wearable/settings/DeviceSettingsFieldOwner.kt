/*
 * Owner groups for settings fields, recorded in unsupported-field failure details.
 */
package com.fendebex.bluetooth.wearable.settings

enum class DeviceSettingsFieldOwner {
    S_9740,
    S_9742,
    S_9743,
    LEGACY_READ_PRESERVED,
}
