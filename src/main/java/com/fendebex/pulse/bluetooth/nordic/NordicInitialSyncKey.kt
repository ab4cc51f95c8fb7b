/*
 * Builds the key used to file pending initial-sync requests from a request's handle session,
 * wearable identity and connection generation. Construction checks value ranges, and the factory
 * checks that the request agrees with its profile.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.WearableInitialSyncRequest

/**
 * Exact profile identity for initial synchronization.
 */
data class NordicInitialSyncKey(
    val handleSessionId: Long,
    val identity: WearableIdentity,
    val connectionGeneration: Long,
) {
    init {
        require(handleSessionId > 0L) { "Handle session ID must identify a live physical handle." }
        require(connectionGeneration >= 0L) { "Connection generation cannot be negative." }
    }

    companion object {
        fun from(request: WearableInitialSyncRequest): NordicInitialSyncKey {
            // The session and both generations must equal the profile's values, so a request
            // paired with a different profile throws IllegalArgumentException and produces no key.
            require(request.handleSessionId == request.profile.handleSessionId) {
                "Initial-sync handle session must match its profile."
            }
            require(request.connectionGeneration == request.profile.connectionGeneration) {
                "Initial-sync connection generation must match its profile."
            }
            require(request.serviceGeneration == request.profile.serviceGeneration) {
                "Initial-sync service generation must match its profile."
            }
            // Service generation is checked above but left out of the key, so requests that differ
            // only in service generation share a key.
            return NordicInitialSyncKey(
                handleSessionId = request.handleSessionId,
                identity = request.identity,
                connectionGeneration = request.connectionGeneration,
            )
        }
    }
}
