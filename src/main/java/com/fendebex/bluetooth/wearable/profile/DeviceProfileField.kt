/*
 * Names each kind of device profile value, from identity and revision strings to battery, charger,
 * settings and step data.
 */
package com.fendebex.bluetooth.wearable.profile

enum class DeviceProfileField {
    MANUFACTURER,
    MODEL,
    FIRMWARE_REVISION,
    HARDWARE_REVISION,
    SOFTWARE_REVISION,
    ADVERTISEMENT_IDENTITY,
    BATTERY_LEVEL,
    CHARGER_STATE,
    USER_INSTALLATION_ID,
    DEVICE_SETTINGS,
    METRONOME_SETTINGS,
    STEP_DATA
}
