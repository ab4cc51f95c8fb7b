package com.fendebex.bluetooth.wearable.settings

/**
 * Wearable product that a settings policy applies to.
 */
enum class DeviceSettingsProduct {
    /**
     * Reordering entries shifts ordinals; append new products at the end.
     */
    PULSE,
    CORE,
    CORE_TWO,
    SPARK,
    PULSE_TWO,
}
