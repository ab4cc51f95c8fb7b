/*
 * Holds, in process memory, the profiles that passed local initialization and the initial sync
 * requests accepted for them, keyed by wearable identity. initializeLocalState must run first for
 * an identity, because enqueueInitialSync only accepts a request whose session and generation
 * numbers match that stored profile. One mutex guards both maps, and both loaders read under it.
 */
package com.fendebex.bluetooth.wearable.profile

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.WearableInitialSyncRequest
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class ProcessWearableInitializationHandoff : WearableInitializationHandoff {
    private val mutex = Mutex()
    private val initializedProfiles = mutableMapOf<WearableIdentity, DeviceProfileSnapshot>()
    private val pendingInitialSync =
        mutableMapOf<WearableIdentity, WearableInitialSyncRequest>()

    override suspend fun initializeLocalState(
        identity: WearableIdentity,
        profile: DeviceProfileSnapshot,
    ): BleResult<Unit> {
        // Validation runs before the lock is taken, so an incomplete profile is rejected and any
        // earlier profile for the identity stays in place.
        if (!profile.hasMandatoryDeviceInformation()) {
            return BleResult.Failure(
                BleFailure(
                    code = BleFailureCode.INVALID_PROFILE_DATA,
                    diagnosticMessage = "Local initialization requires complete mandatory device information.",
                    operation = "wearable.profile.initialize_local_state",
                    identityAddress = identity.address,
                ),
            )
        }
        mutex.withLock {
            // A later call for the same identity replaces the stored profile, which changes the
            // generations that enqueueInitialSync will demand.
            initializedProfiles[identity] = profile
        }
        return BleResult.Success(Unit)
    }

    override suspend fun enqueueInitialSync(
        request: WearableInitialSyncRequest,
    ): BleResult<Unit> = mutex.withLock {
        val initialized = initializedProfiles[request.identity]
        // The lookup, this check and the insert below share one lock, so a profile replaced in
        // between cannot slip through. For example, a profile stored with connectionGeneration 3
        // rejects a request carrying 2 with INVALID_STATE.
        if (
            initialized == null ||
            initialized.handleSessionId != request.handleSessionId ||
            initialized.connectionGeneration != request.connectionGeneration ||
            initialized.serviceGeneration != request.serviceGeneration
        ) {
            return BleResult.Failure(
                BleFailure(
                    code = BleFailureCode.INVALID_STATE,
                    diagnosticMessage = "Initial sync did not match initialized wearable profile state.",
                    operation = "wearable.profile.initial_sync_handoff",
                    identityAddress = request.identity.address,
                ),
            )
        }
        // Only one request is kept per identity, and a newer matching request overwrites the older
        // one.
        pendingInitialSync[request.identity] = request
        BleResult.Success(Unit)
    }

    internal suspend fun loadInitializedProfile(
        identity: WearableIdentity,
    ): DeviceProfileSnapshot? = mutex.withLock { initializedProfiles[identity] }

    internal suspend fun loadPendingInitialSync(
        identity: WearableIdentity,
    ): WearableInitialSyncRequest? = mutex.withLock { pendingInitialSync[identity] }
}
