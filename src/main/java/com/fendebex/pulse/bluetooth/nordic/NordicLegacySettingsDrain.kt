/*
 * Exposes a deferred as a settings ownership drain that callers can check and await but not
 * complete.
 */
package com.fendebex.pulse.bluetooth.nordic

import kotlinx.coroutines.Deferred

class NordicLegacySettingsDrain(
    private val drained: Deferred<Unit>,
) : NordicSettingsOwnershipDrain {
    override val isCompleted: Boolean
        get() = drained.isCompleted

    override suspend fun await() {
        drained.await()
    }
}
