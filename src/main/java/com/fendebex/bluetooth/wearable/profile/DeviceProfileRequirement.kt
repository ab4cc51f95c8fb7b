/*
 * Levels of need for a profile field, from mandatory to unavailable.
 */
package com.fendebex.bluetooth.wearable.profile

internal enum class DeviceProfileRequirement {
    MANDATORY,
    OPTIONAL,
    DEFERRED,
    UNAVAILABLE,
}
