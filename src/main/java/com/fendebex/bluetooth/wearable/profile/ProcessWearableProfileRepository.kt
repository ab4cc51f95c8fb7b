/*
 * Keeps the committed device profile for each wearable identity in an in-memory map, guarded by a
 * mutex so that coroutines can load and commit concurrently. Each profile is checked before it is
 * stored, and nothing outlives the process.
 */
package com.fendebex.bluetooth.wearable.profile

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class ProcessWearableProfileRepository : WearableProfileRepository {
    private val mutex = Mutex()
    private val profiles = mutableMapOf<WearableIdentity, DeviceProfileSnapshot>()

    override suspend fun load(identity: WearableIdentity): DeviceProfileSnapshot? =
        mutex.withLock {
            profiles[identity]
        }

    override suspend fun commit(
        identity: WearableIdentity,
        profile: DeviceProfileSnapshot,
    ): BleResult<Unit> {
        // A rejected profile leaves any previously committed snapshot for the identity unchanged,
        // and this check runs outside the lock.
        if (!profile.hasMandatoryDeviceInformation()) {
            return BleResult.Failure(
                BleFailure(
                    code = BleFailureCode.INVALID_PROFILE_DATA,
                    diagnosticMessage = "Profile persistence requires complete mandatory device information.",
                    operation = "wearable.profile.persist",
                    identityAddress = identity.address,
                ),
            )
        }
        mutex.withLock {
            // The last commit wins, and load returns null until the first successful commit for an
            // identity.
            profiles[identity] = profile
        }
        return BleResult.Success(Unit)
    }
}
