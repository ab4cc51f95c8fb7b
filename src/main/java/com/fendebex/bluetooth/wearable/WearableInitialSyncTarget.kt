package com.fendebex.bluetooth.wearable

/**
 * Storage targets for wearable initialization.
 */
enum class WearableInitialSyncTarget {
    /**
     * Declaration order sets ordinal values and compareTo results.
     */
    DEVICE_PROFILE,
    INSTRUMENTS,
    PRACTICE_SESSIONS
}
