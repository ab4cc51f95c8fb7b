package com.fendebex.bluetooth.wearable.settings.command

/**
 * A pending unit of work. The token is a lease identifier; completion is
 * acknowledged by token + key and never by list position.
 */
data class PendingWearableSettingsCommand(
    val command: WearableSettingsCommand,
    val token: Long,
) {
    /**
     * The store issues tokens from 1 upward, so zero or a negative value cannot be a real lease.
     */
    init {
        require(token > 0L) {
            "A pending wearable settings command requires a positive token."
        }
    }

    val key: WearableSettingsCommandKey = command.key
}
