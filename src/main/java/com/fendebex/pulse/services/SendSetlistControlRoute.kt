package com.fendebex.pulse.services

/**
 * Completes immediately without suspending or sending anything to a device.
 */
private suspend fun sendSetlistControlRoute() {
    // Nothing to do once the route has run.
}
