package com.fendebex.pulse.services

/**
 * Route step of the classic sync round trip; does nothing.
 */
internal suspend fun handleNordicClassicSyncRoundTripRoute() {
}
