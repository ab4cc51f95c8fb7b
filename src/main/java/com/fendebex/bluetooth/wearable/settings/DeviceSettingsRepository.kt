/*
 * Stores confirmed device settings and applied commands for a wearable, with every call also given
 * a handle session id. saveConfirmed is the only member without a default. The others succeed
 * without doing anything, and loadReconnectCommands returns an empty list, so a minimal
 * implementation replays no commands on reconnect.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommand

/**
 * Durable Device Settings state and confirmed-value persistence.
 */
interface DeviceSettingsRepository {
    suspend fun loadReconnectCommands(
        identity: WearableIdentity,
        handleSessionId: Long,
        profile: DeviceProfileSnapshot,
    ): BleResult<List<WearableSettingsCommand>> = BleResult.Success(emptyList())

    /**
     * By default the command is dropped and success is reported.
     */
    suspend fun saveAppliedCommand(
        identity: WearableIdentity,
        handleSessionId: Long,
        profile: DeviceProfileSnapshot,
        command: WearableSettingsCommand,
    ): BleResult<Unit> = BleResult.Success(Unit)

    /**
     * Has no default, so every implementation supplies its own handling.
     */
    suspend fun saveConfirmed(
        identity: WearableIdentity,
        handleSessionId: Long,
        snapshot: DeviceSettingsSnapshot,
    ): BleResult<Unit>

    /**
     * By default reports success without removing anything.
     */
    suspend fun discardConfirmed(
        identity: WearableIdentity,
        handleSessionId: Long,
        snapshot: DeviceSettingsSnapshot,
    ): BleResult<Unit> = BleResult.Success(Unit)
}
