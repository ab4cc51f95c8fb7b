/*
 * Marks a write as transport-accepted only, or confirmed by device readback.
 */
package com.fendebex.bluetooth.wearable.settings.pulse

enum class PulseDeviceSettingsVerification {
    TRANSPORT_ACCEPTED_UNVERIFIED,
    DEVICE_READBACK_CONFIRMED,
}
