package com.fendebex.bluetooth.gatt.constants

/**
 * Timeout values used during GATT operations
 */
object GattDelayConstants {

    /**
     * when scanning for devices we remove recognized peripherals after 20 sec
     */
    const val SBD_DISCOVERY_TIMEOUT_IN_MILLIS = 20_000L

    /**
     * Delay before the play state is reported after a connection.
     */
    const val PLAY_STATE_ON_CONNECTION_DELAY_IN_MILLIS = 750L

    /**
     * Default connection timeout.
     */
    const val DEFAULT_TIMEOUT_IN_MILLIS = 10 * 1000

    /**
     * When a device is unpaired in Android, this broadcast is triggered immediately.
     * If we want to connect to the device right away, it will not work and the enableGatt
     * function may fail with timeout.
     */
    const val DELAY_AFTER_UNPAIR = 150L

    /**
     * Delay before reconnecting after a failed or unsuccessful disconnection.
     */
    const val DELAY_BEFORE_SB_AUTOMATIC_RECONNECTION_ATTEMPT = 300L

    /**
     * Delay before retrying a failed DIS read or a failed enabling of notifications for Sb services.
     */
    const val DELAY_ON_DIS_READ_OR_ENABLE_NOTIFY_RETRY = 300L

    /**
     * Interval between battery test calls.
     */
    const val BATTERY_TEST_INTERVAL = 500L
}
