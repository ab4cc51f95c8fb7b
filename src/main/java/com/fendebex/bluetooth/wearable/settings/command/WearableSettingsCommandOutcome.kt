/*
 * A command either took effect, carrying evidence of type T, or was queued under its key.
 */
package com.fendebex.bluetooth.wearable.settings.command

sealed interface WearableSettingsCommandOutcome<out T> {
    data class Applied<out T>(val evidence: T) : WearableSettingsCommandOutcome<T>

    data class Queued(val key: WearableSettingsCommandKey) : WearableSettingsCommandOutcome<Nothing>
}
