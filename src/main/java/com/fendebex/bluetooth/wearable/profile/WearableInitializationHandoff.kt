/*
 * Defines the hooks a wearable setup flow hands off to. The ready and disconnect notifications
 * default to doing nothing. Local-state initialization and initial-sync enqueueing must be
 * implemented, and each reports a BleResult. NONE implements both required methods as immediate
 * successes with no side effects.
 */
package com.fendebex.bluetooth.wearable.profile

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.WearableInitialSyncRequest
import com.fendebex.bluetooth.wearable.WearableReadyEvent

interface WearableInitializationHandoff {
    fun onDeviceReady(event: WearableReadyEvent) = Unit

    /**
     * Passes the handle session ID and connection generation along with the identity. `intended`
     * is false when the caller omits it.
     */
    fun onDeviceDisconnected(
        identity: WearableIdentity,
        handleSessionId: Long,
        connectionGeneration: Long,
        intended: Boolean = false,
    ) = Unit

    suspend fun initializeLocalState(
        identity: WearableIdentity,
        profile: DeviceProfileSnapshot,
    ): BleResult<Unit>

    suspend fun enqueueInitialSync(request: WearableInitialSyncRequest): BleResult<Unit>

    companion object {
        val NONE: WearableInitializationHandoff = object : WearableInitializationHandoff {
            override suspend fun initializeLocalState(
                identity: WearableIdentity,
                profile: DeviceProfileSnapshot,
            ): BleResult<Unit> = BleResult.Success(Unit)

            override suspend fun enqueueInitialSync(request: WearableInitialSyncRequest): BleResult<Unit> =
                BleResult.Success(Unit)
        }
    }
}
