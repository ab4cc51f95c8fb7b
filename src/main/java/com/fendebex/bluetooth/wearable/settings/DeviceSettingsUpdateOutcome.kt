/*
 * Holds a settings update result: either a confirmed snapshot, or the set of queued fields.
 */
package com.fendebex.bluetooth.wearable.settings

sealed interface DeviceSettingsUpdateOutcome {
    data class Confirmed(val snapshot: DeviceSettingsSnapshot) : DeviceSettingsUpdateOutcome

    data class Queued(val fields: Set<DeviceSettingsField>) : DeviceSettingsUpdateOutcome
}
