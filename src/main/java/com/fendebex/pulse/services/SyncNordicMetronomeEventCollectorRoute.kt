package com.fendebex.pulse.services

/**
 * Route step of the event collector sync; does nothing.
 */
internal suspend fun syncNordicMetronomeEventCollectorRoute() {
}
