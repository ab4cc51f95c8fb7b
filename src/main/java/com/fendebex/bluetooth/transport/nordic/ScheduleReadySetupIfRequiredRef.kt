/*
 * Wraps a connection as a no-argument function that calls scheduleReadySetupIfRequired each time
 * it is invoked.
 */
package com.fendebex.bluetooth.transport.nordic

private class ScheduleReadySetupIfRequiredRef(
    @Suppress("RedundantVisibilityModifier")
    private val receiver: NordicBleConnection
) : () -> Unit {
    override fun invoke() {
        receiver.scheduleReadySetupIfRequired()
    }
}
