/*
 * Pairs whether an unlock was required with the ownership submission made. It counts as submitted
 * only when both hold.
 */
package com.fendebex.pulse.services

internal data class CoreFirstUseUnlockOutcome(
    val unlockRequired: Boolean,
    val submission: CoreOwnershipSubmission,
) {
    val unlockSubmitted: Boolean
        get() = unlockRequired && submission != CoreOwnershipSubmission.NONE
}
