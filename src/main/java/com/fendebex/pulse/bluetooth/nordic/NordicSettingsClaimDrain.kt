package com.fendebex.pulse.bluetooth.nordic

import kotlinx.coroutines.Deferred

/**
 * Completes when one writer generation and its construction-time predecessor
 * both drain.
 */
internal class NordicSettingsClaimDrain(
    private val ownDrained: Deferred<Unit>,
    private val predecessor: NordicSettingsOwnershipDrain?,
) : NordicSettingsOwnershipDrain {
    /**
     * A missing predecessor counts as completed.
     */
    override val isCompleted: Boolean
        get() = ownDrained.isCompleted && predecessor?.isCompleted != false

    override suspend fun await() {
        // The predecessor is awaited first. Both must finish before this returns.
        predecessor?.await()
        ownDrained.await()
    }
}
