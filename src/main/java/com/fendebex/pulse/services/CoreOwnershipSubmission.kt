/*
 * Names the ownership submission path taken. NONE makes unlockSubmitted false.
 */
package com.fendebex.pulse.services

internal enum class CoreOwnershipSubmission {
    NONE,
    LEGACY,
    NORDIC,
}
