/*
 * Lists the three core BLE identifiers: beat time, clock skew and skew duration.
 */
package com.fendebex.bluetooth.constants

enum class CoreBleIdentifier{
    BEAT_TIME,
    CLOCK_SKEW,
    CLOCK_SKEW_DURATION
}
