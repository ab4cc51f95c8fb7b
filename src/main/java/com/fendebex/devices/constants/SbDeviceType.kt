package com.fendebex.devices.constants

/**
 * All supported FendeBex device types
 */
enum class SbDeviceType {
    /**
     * UNKNOWN_DEVICE is the default type for WaveForms haptic lookups.
     */
    UNKNOWN_DEVICE, PULSE_DEVICE, CORE_DEVICE, CORE2_DEVICE, SPARK_DEVICE
}
