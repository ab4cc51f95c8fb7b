package com.fendebex.devices.constants

/**
 * A global object comprising custom FendeBex-specific device color IDs.
 */
object SbDeviceColorId {
    // Pulse Color IDs
    const val PULSE_STARTUP = 1
    const val PULSE_DEVICE_SHUTDOWN = 2
    const val PULSE_STD_TRIGGER = 3
    const val PULSE_ACC0_TRIGGER = 4
    const val PULSE_ACC1_TRIGGER = 5
    const val PULSE_STATUS_HWR3 = 6
    /**
     * This has the same value as PULSE_STATUS_HWR3, so the number alone cannot tell tapping from
     * that status.
     */
    const val PULSE_TAPPING = 6
    const val PULSE_WHEEL_CHANGE = 7
    const val PULSE_REWARD = 8
    const val PULSE_STATUS_HWR1 = 9
    const val PULSE_STATUS_HWR2 = 10
    // Core Color IDs

    // The advertised color on the device itself
    const val CORE_ADVERTISEMENT_COLOR = 40

    // The preview color the device is displaying
    const val CORE_PREVIEW_COLOR = 41
}
