package com.fendebex.analytics.constants

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SbAudienceTest {

    @Test
    fun audienceBitsAreReadByTheirIndex() {
        // promotions are shown to the audiences whose bit is set in the campaign's bitmask
        assertTrue(SbAudience.isNotRegisteredUserBitmask(0b001))
        assertTrue(SbAudience.isRegisteredUserBitmask(0b010))
        assertFalse(SbAudience.isRegisteredUserBitmask(0b001))
        assertTrue(SbAudience.isPulseOwnerBitmask(0b100))
        assertFalse(SbAudience.isPulseOwnerBitmask(0b011))
        // owners only: no non-owner bit set
        assertFalse(SbAudience.isNonPulseOwnerBitmask(0b100))
        assertTrue(SbAudience.isNonPulseOwnerBitmask(0b110))
    }
}
