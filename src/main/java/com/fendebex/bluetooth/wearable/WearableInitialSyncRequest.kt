/*
 * Carries the inputs of one initial sync: the identity, the connection and service generations,
 * the profile snapshot, the targets and the handle session ID. Targets and session ID default from
 * DEFAULT_TARGETS and the profile.
 */
package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot
import java.util.Collections
import java.util.LinkedHashSet

/** Parameters for one wearable initial synchronization. */
class WearableInitialSyncRequest(
    val identity: WearableIdentity,
    val connectionGeneration: Long,
    val serviceGeneration: Long,
    val profile: DeviceProfileSnapshot,
    targets: Set<WearableInitialSyncTarget> = DEFAULT_TARGETS,
    val handleSessionId: Long = profile.handleSessionId
) {
    init {
        // Throws IllegalArgumentException on a negative value, including one taken by default from
        // the profile snapshot.
        require(handleSessionId >= 0L) { "Handle session ID cannot be negative." }
    }

    /**
     * The targets are copied into a LinkedHashSet, so later changes to the caller's set do not
     * show here and its iteration order is kept. An empty set is accepted.
     */
    val targets: Set<WearableInitialSyncTarget> =
        Collections.unmodifiableSet(LinkedHashSet(targets))

    /**
     * True after the first-use factory unlock was performed for this connection.
     */
    var didPerformFirstUseUnlock: Boolean = false
        private set

    /**
     * didPerformFirstUseUnlock has no default, which keeps this overload distinct from the primary
     * one. Callers who skip earlier defaulted arguments must pass it by name.
     */
    constructor(
        identity: WearableIdentity,
        connectionGeneration: Long,
        serviceGeneration: Long,
        profile: DeviceProfileSnapshot,
        targets: Set<WearableInitialSyncTarget> = DEFAULT_TARGETS,
        handleSessionId: Long = profile.handleSessionId,
        didPerformFirstUseUnlock: Boolean
    ) : this(identity, connectionGeneration, serviceGeneration, profile, targets, handleSessionId) {
        this.didPerformFirstUseUnlock = didPerformFirstUseUnlock
    }

    companion object {
        val DEFAULT_TARGETS: Set<WearableInitialSyncTarget> = Collections.unmodifiableSet(
            linkedSetOf(
                WearableInitialSyncTarget.DEVICE_PROFILE,
                WearableInitialSyncTarget.INSTRUMENTS,
                WearableInitialSyncTarget.PRACTICE_SESSIONS
            )
        )
    }
}
