package com.fendebex.bluetooth.wearable.settings.core

import java.time.Instant
import java.time.ZoneId

/**
 * Initial settings plan for a Core device: ownership, time, zone and whether defaults are
 * seeded before the first-use unlock.
 */
data class CoreInitialSettingsPlan(
    val ownership: CoreOwnershipInitialization?,
    val instant: Instant,
    val zoneId: ZoneId,
    val seedDefaultsBeforeUnlock: Boolean
) {
    init {
        // Seeding is allowed only with an ownership whose shouldUnlock is true; a null ownership
        // with seeding set fails.
        require(!seedDefaultsBeforeUnlock || ownership?.shouldUnlock == true) {
            "Core defaults may be seeded for reset recovery only when first-use unlock is required."
        }
    }
}
