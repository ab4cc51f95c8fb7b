/*
 * Names the three Pulse device settings: device name, interaction access and status light.
 */
package com.fendebex.bluetooth.wearable.settings.pulse

enum class PulseDeviceSetting {
    DEVICE_NAME,
    INTERACTION_ACCESS,
    STATUS_LIGHT,
}
