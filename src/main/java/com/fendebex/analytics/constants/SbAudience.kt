package com.fendebex.analytics.constants

import com.fendebex.commons.util.IntUtils.contains

object SbAudience {

    // Each audience attribute is a bitmask, therefore each audience has a specific position within
    // that bitmask taking into account its bit index (versus the bit shift "1.shl()" operation)
    const val NOT_REGISTERED_POSITION = 0

    const val REGISTERED_POSITION = 1

    const val PULSE_OWNER_POSITION = 2

    /**
     * contains takes a bit index, not a mask: REGISTERED_POSITION 1 tests mask value 2,
     * PULSE_OWNER_POSITION 2 tests value 4.
     */
    fun isNotRegisteredUserBitmask(audience: Int): Boolean =
        contains(audience, NOT_REGISTERED_POSITION)

    fun isRegisteredUserBitmask(audience: Int): Boolean =
        contains(audience, REGISTERED_POSITION)

    fun isPulseOwnerBitmask(audience: Int): Boolean =
        contains(audience, PULSE_OWNER_POSITION)

    /**
     * True if either non-owner bit is set, even when the Pulse owner bit is also set.
     */
    fun isNonPulseOwnerBitmask(audience: Int): Boolean =
        contains(audience, NOT_REGISTERED_POSITION) ||
            contains(audience, REGISTERED_POSITION)
}
