/*
 * Whether a field's characteristic notifications are unused, optional, required or postponed.
 */
package com.fendebex.bluetooth.wearable.profile

internal enum class DeviceProfileNotificationRequirement {
    NONE,
    OPTIONAL,
    MANDATORY,
    DEFERRED,
}
