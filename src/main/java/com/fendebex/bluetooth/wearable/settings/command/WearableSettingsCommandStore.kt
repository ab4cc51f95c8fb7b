/*
 * Suspend API that keeps pending settings commands per WearableIdentity and wraps every answer in
 * a BleResult. enqueue turns a command into a PendingWearableSettingsCommand, which load later
 * returns and acknowledge takes back, while clear acts on the whole identity.
 */
package com.fendebex.bluetooth.wearable.settings.command

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity

interface WearableSettingsCommandStore {
    suspend fun load(identity: WearableIdentity): BleResult<List<PendingWearableSettingsCommand>>

    suspend fun enqueue(
        identity: WearableIdentity,
        command: WearableSettingsCommand,
    ): BleResult<PendingWearableSettingsCommand>

    suspend fun acknowledge(
        identity: WearableIdentity,
        entry: PendingWearableSettingsCommand,
    ): BleResult<Unit>

    suspend fun clear(identity: WearableIdentity): BleResult<Unit>
}
