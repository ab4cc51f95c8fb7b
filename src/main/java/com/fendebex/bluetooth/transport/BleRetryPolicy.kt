/*
 * Holds a validated retry count and base delay, and computes the wait before each retry, doubling
 * it per retry when backoff is on.
 */
package com.fendebex.bluetooth.transport

data class BleRetryPolicy(
    val retryCount: Int = 0,
    val delayMillis: Long = 0L,
    val exponentialBackoff: Boolean = false
) {
    init {
        require(retryCount >= 0) { "Retry count cannot be negative." }
        require(delayMillis >= 0L) { "Retry delay cannot be negative." }
    }

    fun delayBeforeRetry(retryIndex: Int): Long {
        require(retryIndex > 0) { "Retry index must be positive." }
        if (!exponentialBackoff || delayMillis == 0L) return delayMillis

        // With a 100 ms base delay, retry 3 gives 1 shl 2 = 4, so the wait is 400 ms; the shift
        // stops growing at 30.
        val multiplier = 1L shl (retryIndex - 1).coerceAtMost(MAX_BACKOFF_SHIFT)
        // Saturate at Long.MAX_VALUE instead of overflowing.
        return if (delayMillis > Long.MAX_VALUE / multiplier) Long.MAX_VALUE else delayMillis * multiplier
    }

    private companion object {
        const val MAX_BACKOFF_SHIFT = 30
    }
}
