/*
 * Holds the settings for one connection attempt and rejects invalid values at construction, so any
 * instance has a positive timeout.
 */
package com.fendebex.bluetooth.transport

data class BleConnectionOptions(
    val autoConnect: Boolean = false,
    val requestedMtu: Int? = null,
    val priority: BleConnectionPriority = BleConnectionPriority.BALANCED,
    val timeoutMillis: Long = DEFAULT_CONNECTION_TIMEOUT_MILLIS,
    val retryPolicy: BleRetryPolicy = BleRetryPolicy(),
    val bondBeforeServiceDiscovery: Boolean = false,
) {
    init {
        require(timeoutMillis > 0) { "Connection timeout must be positive." }
        if (requestedMtu != null) {
            // Null skips this check; otherwise the range is inclusive, so 23 and 517 pass while 22
            // or 518 throw IllegalArgumentException.
            require(requestedMtu in MINIMUM_ATT_MTU..MAXIMUM_ATT_MTU) {
                "Requested MTU must be between $MINIMUM_ATT_MTU and $MAXIMUM_ATT_MTU."
            }
        }
    }

    companion object {
        const val DEFAULT_CONNECTION_TIMEOUT_MILLIS = 30_000L
        const val MAXIMUM_ATT_MTU = 517
        const val MINIMUM_ATT_MTU = 23
    }
}
