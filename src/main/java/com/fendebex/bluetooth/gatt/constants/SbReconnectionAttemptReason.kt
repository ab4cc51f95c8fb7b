package com.fendebex.bluetooth.gatt.constants

/**
 * Reason for a reconnection attempt.
 * Taken along with [GattDisconnectionReason], it tells why a connection has failed.
 */
enum class SbReconnectionAttemptReason {

    /**
     * Reading the DIS data failed.
     */
    DIS_READ_ERROR,

    /**
     * This flag indicated that a disconnection occurred because of an failed MTU negotiation.
     * The failed negotiation can be because of firmware error.
     */
    MTU_NEGOTIATION_FAILED,

    /**
     * If the time taken before setting up a connection is more than a threshold, we should
     * reconnect and retry with the hope that subsequent connections will be faster.
     */
    SETTING_UP_CONNECTION_TIMED_OUT,

    /**
     * Bonding may fail with an error code and then after reconnection, it may succeed.
     * This flag will indicate a disconnection that has failed because of bonding failure.
     */
    BONDING_FAILED,

    /**
     * Bonding may take longer than expected and trigger the connection timeout.
     * We can again reconnect and see if the process completes.
     */
    BONDING_TIMED_OUT,

    /**
     * A connection to a device failed because the device was not found in the device cache.
     */
    DEVICE_NOT_FOUND_IN_DEVICE_CACHE,

    /**
     * Records that the device has gone into the auto bond in an attempt to fix a bonding
     * failure that keeps service discovery from proceeding.
     */
    AUTO_BOND_FIXES
}
