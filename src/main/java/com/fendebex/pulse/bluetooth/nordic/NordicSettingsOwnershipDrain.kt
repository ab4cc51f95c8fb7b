package com.fendebex.pulse.bluetooth.nordic

/**
 * Lease for the settings work being drained.
 *
 * The lease exposes only completion queries.
 */
interface NordicSettingsOwnershipDrain {
    /**
     * Suspends the caller; isCompleted() gives the same answer without suspending.
     */
    suspend fun await()
    val isCompleted: Boolean
}
