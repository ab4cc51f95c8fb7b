/*
 * Names which setting a command changes; two command types share DEVICE_NAME.
 */
package com.fendebex.bluetooth.wearable.settings.command

enum class WearableSettingsCommandKey {
    DEVICE_NAME,
    PULSE_INTERACTION_ACCESS,
    PULSE_STATUS_LIGHT,
    CORE_APP_DOCK,
}
