package com.fendebex.bluetooth.dfu.constants

/**
 * Timeout values used during Pulse DFU flows.
 */
internal object DfuDelayConstants {

    /**
     * Delay before starting the app's DFU activity after the fota-ready event.
     */
    internal const val DELAY_AFTER_FOTA_IS_READY_EVENT_IN_MILLIS = 0L

    /**
     * Delay before reading the firmware file; OTA starts right after receiving a file.
     */
    internal const val DELAY_BEFORE_READING_FILE_IN_MILLIS = 0L

    /**
     * Delay after disconnecting all devices before going into DFU.
     */
    const val DELAY_AFTER_DISCONNECT_ALL_FOR_DFU = 1000L

    /**
     * Connection timeout while the Pulse reboots for DFU.
     */
    const val DFU_CONNECTION_TIMEOUT = 30000L

    /**
     * When Pulse enters the OTA boot loader, it can go into light sleep, which will fail any writes
     * to characteristics. We only need this for the write but not for the reads.
     */
    internal const val PULSE_SLEEP_RETRY_WRITE_IN_MILLIS: Long = 100

    /**
     * Before reconnecting after a dfu, make sure everything is in a good state.
     */
    const val DELAY_BEFORE_RECONNECTING_AFTER_DFU = 2000L
}
