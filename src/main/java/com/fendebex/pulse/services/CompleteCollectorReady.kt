package com.fendebex.pulse.services

import kotlinx.coroutines.CompletableDeferred

/**
 * Signals that the event collector is ready.
 */
internal suspend fun completeCollectorReady(
    collectorReady: CompletableDeferred<Unit>
) {
    // A second call is a no-op; only the first completion releases waiters.
    collectorReady.complete(Unit)
}
