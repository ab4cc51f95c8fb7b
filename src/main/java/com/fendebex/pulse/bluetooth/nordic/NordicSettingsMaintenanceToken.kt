package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.WearableIdentity

/**
 * Maintenance lease scoped to exactly one selected identity, carrying the optional drain
 * of the settings work admitted before it.
 */
internal data class NordicSettingsMaintenanceToken(
    val identity: WearableIdentity,
    val boundary: NordicSettingsMaintenanceBoundary,
    val admittedWorkDrain: NordicSettingsOwnershipDrain?
)
