/*
 * One-shot drain that completes when complete() is called; await suspends until then, and repeated
 * complete calls change nothing.
 */
package com.fendebex.pulse.bluetooth.nordic

import kotlinx.coroutines.CompletableDeferred

internal class NordicSettingsMaintenanceBoundary : NordicSettingsOwnershipDrain {
    private val completed = CompletableDeferred<Unit>()
    override val isCompleted: Boolean
        get() = completed.isCompleted

    override suspend fun await() = completed.await()

    fun complete() {
        completed.complete(Unit)
    }
}
