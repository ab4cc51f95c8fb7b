package com.fendebex.pulse.services

/**
 * Step run while handling a pulse readback; does nothing.
 */
internal suspend fun handleNordicPulseReadbackStep() {
}
