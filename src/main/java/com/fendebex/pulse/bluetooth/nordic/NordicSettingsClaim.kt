package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.WearableIdentity
import kotlinx.coroutines.CompletableDeferred

/**
 * One linear claim to ownership of a settings writer resource.
 *
 * A normal ingress claim is admitted by construction. A fallback writer may
 * instead be created behind a predecessor drain, so its admissions remain
 * closed until that predecessor completes. [activateAfterPredecessorDrain]
 * opens the claim only at that point, unless it was revoked while it was
 * still waiting.
 *
 * @param predecessorDrain an already observed ownership drain, or a still
 *   active drain that this claim will await before submitting anything.
 */
class NordicSettingsClaim(
    val identity: WearableIdentity,
    val device: WearableDevice,
    predecessorDrain: NordicSettingsOwnershipDrain? = null,
) {
    private val lifecycleLock = Any()
    private val predecessorDrain: NordicSettingsOwnershipDrain? =
        predecessorDrain?.takeIf { !it.isCompleted }
    private var admissionsActive = this.predecessorDrain == null
    private var revoked = false
    private var inFlightSubmissions = 0
    private val ownDrained = CompletableDeferred<Unit>()
    private val drain = NordicSettingsClaimDrain(
        ownDrained = ownDrained,
        predecessor = this.predecessorDrain,
    )

    internal fun admit(): NordicSettingsClaimAdmission? = synchronized(lifecycleLock) {
        // Each non-null admission raises the in-flight count and must be released exactly once.
        if (revoked || !admissionsActive) null else {
            inFlightSubmissions += 1
            NordicSettingsClaimAdmission(this)
        }
    }

    /**
     * Allows [admit] to create a new submission. It is a no-op after
     * [revoke] and cannot precede the construction-time predecessor drain.
     */
    internal fun activateAfterPredecessorDrain(): Boolean = synchronized(lifecycleLock) {
        // Passes when there is no predecessor or it has completed. Otherwise it throws
        // IllegalStateException.
        check(predecessorDrain?.isCompleted != false) {
            "A replacement Nordic settings claim cannot activate before its predecessor drains."
        }
        if (revoked) false else {
            admissionsActive = true
            true
        }
    }

    /**
     * With nothing in flight, the own drain completes at once. Otherwise the last release
     * completes it. The returned drain also awaits the predecessor.
     */
    internal fun revoke(): NordicSettingsClaimDrain {
        val drained = synchronized(lifecycleLock) {
            revoked = true
            admissionsActive = false
            inFlightSubmissions == 0
        }
        // Completion happens outside the lock. A repeated revoke completes an already completed
        // deferred, which has no effect.
        if (drained) {
            ownDrained.complete(Unit)
        }
        return drain
    }

    internal fun isRevoked(): Boolean = synchronized(lifecycleLock) { revoked }

    internal fun revokedDrain(): NordicSettingsClaimDrain? = synchronized(lifecycleLock) {
        drain.takeIf { revoked }
    }

    internal fun releaseSubmission() {
        val drained = synchronized(lifecycleLock) {
            check(inFlightSubmissions > 0) {
                "Nordic settings claim submission released without a matching admission."
            }
            inFlightSubmissions -= 1
            // Only the last release after revoke completes the drain. Releases before revoke leave
            // it open.
            revoked && inFlightSubmissions == 0
        }
        if (drained) {
            ownDrained.complete(Unit)
        }
    }
}
